/*
 * A modal Compose dialog that blocks the app until the user either restores the message key from a
 * backup or resets end-to-end encryption with a new PIN. A single remembered mode value moves the
 * user through four steps: choose, restore, reset warning, and show code. That mode selects the
 * icon, title, body and both buttons. Input, busy and error state live in local remembered
 * variables. The confirm buttons launch suspend calls on AppState in a composition-scoped
 * coroutine, and clearing the restore-required flag is the only way the dialog closes.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch

/**
 * Shown while [AppState.showKeyRestoreRequired] is set, i.e. this device needs
 * its message key before it can read existing encrypted history.
 *
 * Offers:
 *   1. Restore from backup — PIN or recovery code (via [AppState.restoreMessageBackup]).
 *   2. Reset with a new PIN (via [AppState.resetE2EEWithNewPin]), then show the
 *      new recovery code.
 */
@Composable
fun KeyRestoreRequiredDialog(appState: AppState) {
  // Returning early means none of the remembered state below stays in composition while hidden, so
  // every new showing starts at Choose with empty fields and no error.
  val show by appState.showKeyRestoreRequired.collectAsState()
  if (!show) return

  val scope = rememberCoroutineScope()
  // These bounds cap how many digits the PIN fields accept, and pinMin..pinLength is the range
  // that enables the reset button.
  val pinLength = appState.messageBackupPinLength
  val pinMin = appState.messageBackupPinMin

  // Transitions are Choose to Restore or ResetWarn, either of those back to Choose through their
  // cancel buttons, and ResetWarn to ShowCode after a successful reset.
  var mode by remember { mutableStateOf(KeyGateMode.Choose) }
  var pin by remember { mutableStateOf("") }
  var recovery by remember { mutableStateOf("") }
  var newPin by remember { mutableStateOf("") }
  var busy by remember { mutableStateOf(false) }
  var errMsg by remember { mutableStateOf<String?>(null) }
  var newRecoveryCode by remember { mutableStateOf<String?>(null) }

  // These strings are resolved here so the launched coroutines below use prebuilt text rather than
  // looking it up themselves.
  val msgPinWrong = tr("msgBackup.pinWrong")
  val msgPinLocked = tr("msgBackup.pinLocked")
  val msgRestoreFailed = tr("msgBackup.restoreFailed")
  val msgCreateFailed = tr("msgBackup.createFailed")

  AlertDialog(
    onDismissRequest = {
      // Never allow dismiss without an explicit choice.
    },
    containerColor = MaterialTheme.colorScheme.surface,
    icon = {
      val icon = when (mode) {
        KeyGateMode.Choose -> Icons.Filled.Lock
        KeyGateMode.Restore -> Icons.Filled.LockOpen
        KeyGateMode.ResetWarn -> Icons.Filled.WarningAmber
        KeyGateMode.ShowCode -> Icons.Filled.VpnKey
      }
      DialogEmblem(icon)
    },
    title = {
      val title = when (mode) {
        KeyGateMode.Choose -> tr("e2ee.deviceGate.title")
        KeyGateMode.Restore -> tr("msgBackup.restoreTitle")
        KeyGateMode.ResetWarn -> tr("e2ee.resetPin.warnTitle")
        KeyGateMode.ShowCode -> tr("msgBackup.recoveryTitle")
      }
      DialogTitle(title)
    },
    text = {
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(14.dp)
      ) {
        when (mode) {
          KeyGateMode.Choose -> {
            DialogBodyText(tr("e2ee.deviceGate.subtitle"))
            DialogPrimaryButton(
              text = tr("e2ee.deviceGate.restoreBtn"),
              modifier = Modifier.fillMaxWidth(),
              onClick = {
                errMsg = null; pin = ""; recovery = ""
                mode = KeyGateMode.Restore
              }
            )
            DialogDangerOutlinedButton(
              text = tr("e2ee.deviceGate.resetBtn"),
              modifier = Modifier.fillMaxWidth(),
              onClick = {
                errMsg = null; newPin = ""
                mode = KeyGateMode.ResetWarn
              }
            )
          }
          KeyGateMode.Restore -> {
            DialogBodyText(tr("msgBackup.restoreHint"))
            DialogSoftField(
              value = pin,
              onValueChange = { v ->
                if (v.length <= pinLength && v.all { c -> c.isDigit() }) pin = v
              },
              label = tr("msgBackup.pinLabel").replace("{n}", "$pinMin-$pinLength"),
              enabled = !busy,
              visualTransformation = PasswordVisualTransformation(),
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
            )
            DialogBodyText(tr("msgBackup.orRecovery"))
            // The recovery code field is unfiltered, and any non-blank text in it takes priority
            // over the PIN on submit.
            DialogSoftField(
              value = recovery,
              onValueChange = { value -> recovery = value },
              label = tr("msgBackup.recoveryLabel"),
              enabled = !busy
            )
          }
          KeyGateMode.ResetWarn -> {
            DialogWarningBlock(tr("e2ee.resetPin.warn1"), danger = true)
            DialogBodyText(tr("e2ee.resetPin.warn2"))
            DialogWarningBlock(tr("e2ee.resetPin.warn3"))
            DialogSoftField(
              value = newPin,
              onValueChange = { v ->
                if (v.length <= pinLength && v.all { c -> c.isDigit() }) newPin = v
              },
              label = tr("msgBackup.pinLabel").replace("{n}", "$pinMin-$pinLength"),
              enabled = !busy,
              visualTransformation = PasswordVisualTransformation(),
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
            )
          }
          KeyGateMode.ShowCode -> {
            DialogWarningBlock(tr("msgBackup.recoveryWarn"), danger = true)
            SelectionContainer {
              // newRecoveryCode is assigned before mode switches to ShowCode, so the empty
              // fallback only satisfies the nullable type.
              Text(
                newRecoveryCode ?: "",
                modifier = Modifier
                  .fillMaxWidth()
                  .clip(RoundedCornerShape(14.dp))
                  .background(MaterialTheme.colorScheme.surfaceVariant)
                  .padding(horizontal = 14.dp, vertical = 16.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.5.sp,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
              )
            }
          }
        }
        // The busy bar and error text sit below whichever step's body is showing.
        if (busy) DialogBusyBar()
        errMsg?.let { DialogErrorText(it) }
      }
    },
    confirmButton = {
      when (mode) {
        // Choose has no confirm button because its two choices are full-width buttons in the body.
        KeyGateMode.Choose -> {}
        KeyGateMode.Restore -> {
          DialogPrimaryButton(
            text = tr("msgBackup.restore"),
            enabled = !busy,
            onClick = {
              scope.launch {
                // Setting busy before the suspend call disables the fields, the restore button and
                // cancel, so a second submit cannot start while one is pending.
                busy = true; errMsg = null
                // A non-blank recovery code wins even if a PIN is typed. Otherwise the PIN is sent
                // as it is, with no minimum-length check here, so an empty PIN can be submitted.
                val r = if (recovery.isNotBlank()) appState.restoreMessageBackup(null, recovery)
                  else appState.restoreMessageBackup(pin)
                // Clearing the flag turns show false on the next recomposition, which removes the
                // dialog.
                if (r.ok) appState.clearKeyRestoreRequired() else {
                  // The lock message comes first. A non-negative remainingAttempts means the count
                  // is known, so 2 fills {n} with "2". A negative value falls back to the generic
                  // restore failure.
                  errMsg = if (r.pinLocked) msgPinLocked else if (r.remainingAttempts >= 0) msgPinWrong.replace("{n}", r.remainingAttempts.toString()) else msgRestoreFailed
                }
                busy = false
              }
            }
          )
        }
        KeyGateMode.ResetWarn -> {
          DialogDangerOutlinedButton(
            text = tr("e2ee.resetPin.confirm"),
            enabled = !busy && newPin.length in pinMin..pinLength,
            onClick = {
              scope.launch {
                busy = true; errMsg = null
                // A null code counts as failure: the dialog stays in ResetWarn with the typed PIN
                // kept, so the user can retry at once.
                val code = appState.resetE2EEWithNewPin(newPin)
                if (code != null) {
                  // The code is stored before the mode change so ShowCode's first composition
                  // already has it.
                  newRecoveryCode = code
                  mode = KeyGateMode.ShowCode
                } else {
                  errMsg = msgCreateFailed
                }
                busy = false
              }
            }
          )
        }
        KeyGateMode.ShowCode -> {
          // This is the only exit from ShowCode. It has no enabled check because busy was cleared
          // when the reset finished.
          DialogPrimaryButton(
            text = tr("msgBackup.savedIt"),
            onClick = { appState.clearKeyRestoreRequired() }
          )
        }
      }
    },
    dismissButton = {
      when (mode) {
        KeyGateMode.Choose -> {}
        KeyGateMode.Restore -> {
          // Cancel keeps the typed values, but re-entering Restore from Choose clears them anyway.
          DialogTextButton(
            text = tr("common.cancel"),
            enabled = !busy,
            onClick = { errMsg = null; mode = KeyGateMode.Choose }
          )
        }
        KeyGateMode.ResetWarn -> {
          // Leaving ResetWarn keeps newPin until the next entry clears it.
          DialogTextButton(
            text = tr("e2ee.resetPin.cancel"),
            enabled = !busy,
            onClick = { errMsg = null; mode = KeyGateMode.Choose }
          )
        }
        KeyGateMode.ShowCode -> { /* no cancel — user must acknowledge. */ }
      }
    },
    shape = DialogShape
  )
}
