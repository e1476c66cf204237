/*
 * Shows a blocking Compose dialog, while AppState's showPinSetupRequired flow is true, that
 * creates a message backup PIN and then displays the returned recovery code. Remembered local
 * state drives two phases: while recoveryCode is null, the dialog collects a digit-only PIN and
 * calls createMessageBackup from a coroutine. Once a code arrives, the icon, title, body and
 * buttons switch to the recovery view. The user must tap the acknowledge button before Done is
 * enabled, and Done calls clearPinSetupRequired, because dismiss requests are ignored.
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
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.VpnKey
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

@Composable
fun PinSetupRequiredDialog(appState: AppState) {
    // This is read before any remember call, so when it is false the early return drops the
    // remembered state below and a later showing starts with an empty PIN and no recovery code.
    val required = appState.showPinSetupRequired.collectAsState().value
    if (!required) return

    val scope = rememberCoroutineScope()
    val maxPin = appState.messageBackupPinLength
    val minPin = appState.messageBackupPinMin
    // With a minimum of 4 and a maximum of 6, this gives "4-6", which replaces {n} in the body,
    // the PIN label and the format error.
    val pinLenHint = "$minPin-$maxPin"
    val body = tr("pinSetup.body").replace("{n}", pinLenHint)
    val pinLabel = tr("pinSetup.pinLabel").replace("{n}", pinLenHint)
    val errRetry = tr("pinSetup.errRetry")
    val errNetwork = tr("pinSetup.errNetwork")
    val errFormat = tr("pinSetup.errFormat").replace("{n}", pinLenHint)

    // The PIN, busy flag, error text, recovery code and acknowledgement all live only in this
    // composition.
    var pin by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var recoveryCode by remember { mutableStateOf<String?>(null) }
    var savedAcknowledged by remember { mutableStateOf(false) }

    // This copies the delegated recoveryCode into a plain val so the null checks below smart-cast
    // it and every lambda in this pass sees the same phase.
    val code = recoveryCode

    AlertDialog(
        // Not dismissable; the user has to finish PIN setup.
        onDismissRequest = { },
        shape = DialogShape,
        containerColor = MaterialTheme.colorScheme.surface,
        icon = { DialogEmblem(if (code == null) Icons.Filled.Password else Icons.Filled.VpnKey) },
        title = {
            DialogTitle(if (code == null) tr("pinSetup.title") else tr("pinSetup.titleRecovery"))
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                if (code == null) {
                    DialogBodyText(body)
                    // The input filter keeps only digits and cuts them to maxPin, so pasting
                    // "12a345678" with a maximum of 6 leaves "123456". Any edit also clears the
                    // previous error.
                    DialogSoftField(
                        value = pin,
                        onValueChange = {
                            pin = it.filter(Char::isDigit).take(maxPin)
                            error = null
                        },
                        label = pinLabel,
                        enabled = !busy,
                        isError = error != null,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                } else {
                    DialogWarningBlock(tr("pinSetup.recoveryBody"))
                    // This lets the user select and copy the recovery code text.
                    SelectionContainer {
                        Text(
                            text = code,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .padding(horizontal = 14.dp, vertical = 16.dp),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center,
                            letterSpacing = 1.5.sp,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
                // The busy bar and error line appear under either phase's content.
                if (busy) DialogBusyBar()
                error?.let { DialogErrorText(it) }
            }
        },
        confirmButton = {
            if (code == null) {
                // The upper length bound already holds because input is truncated to maxPin, so
                // the range check effectively enforces the minimum, and busy blocks a second tap
                // while a request runs.
                DialogPrimaryButton(
                    text = tr("pinSetup.confirm"),
                    enabled = !busy && pin.length in minPin..maxPin,
                    onClick = {
                        scope.launch {
                            // Setting busy before the suspending call disables both the field and
                            // this button until the result is handled.
                            busy = true
                            error = null
                            when (val result = appState.createMessageBackup(pin)) {
                                is AppState.CreateBackupResult.Ok -> {
                                    recoveryCode = result.recoveryCode
                                }
                                is AppState.CreateBackupResult.NeedsOverwriteConfirm -> {
                                    // An overwrite prompt is answered automatically by retrying
                                    // once with the second argument true, and any non-Ok result
                                    // from that retry shows the retry message.
                                    when (val second = appState.createMessageBackup(pin, true)) {
                                        is AppState.CreateBackupResult.Ok -> recoveryCode = second.recoveryCode
                                        else -> error = errRetry
                                    }
                                }
                                // An unknown status is reported as a network problem.
                                AppState.CreateBackupResult.StatusUnknown -> error = errNetwork
                                AppState.CreateBackupResult.NeedsKeyFirst -> error = errRetry
                                // A failure is shown as the PIN format message with the length
                                // range.
                                AppState.CreateBackupResult.Failed -> error = errFormat
                            }
                            // Reached after every result branch, this re-enables input so the user
                            // can edit the PIN and try again.
                            busy = false
                        }
                    },
                )
            } else {
                // Done stays disabled until the acknowledge button has been tapped, so the code
                // cannot be passed by without that confirmation.
                DialogPrimaryButton(
                    text = tr("pinSetup.done"),
                    enabled = savedAcknowledged,
                    onClick = {
                        appState.clearPinSetupRequired()
                    },
                )
            }
        },
        dismissButton = {
            if (code != null) {
                // Tapping sets the acknowledgement, which cannot be undone here, and the label
                // then changes to the saved text.
                DialogTextButton(
                    text = if (savedAcknowledged) tr("pinSetup.saved") else tr("pinSetup.saveConfirm"),
                    onClick = { savedAcknowledged = true },
                )
            }
        },
    )
}
