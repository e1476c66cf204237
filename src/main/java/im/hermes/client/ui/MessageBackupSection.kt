/*
 * Draws the message-backup settings section: a PIN field, a create/update button, a restore
 * dialog, a dialog that confirms overwriting an existing backup, and a dialog that shows the
 * one-time recovery code. The create path goes through runCreate, which launches a coroutine on
 * the section's scope, calls AppState.createMessageBackup and reports back only through setter
 * lambdas. An answer of NeedsOverwriteConfirm opens the overwrite dialog, which runs the same call
 * again with overwrite set to true. Restore is launched straight from its dialog and calls
 * AppState.restoreMessageBackup. Both paths share the busy flag, which disables the controls, and
 * the msg/msgIsError pair, which drives the notice below the buttons.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Message backup settings: create or update a PIN-protected backup, and restore
 * it with the PIN or a recovery code. The recovery code is shown a single time
 * right after create — the user must keep it (the PIN is the routine path; the
 * code recovers a forgotten PIN).
 */
@Composable
fun MessageBackupSection(appState: AppState) {
    // Coroutines for create and restore run in this scope, so Compose cancels them when the
    // section leaves composition.
    val scope = rememberCoroutineScope()
    // Used only by the copy button in the recovery-code dialog.
    val clipboard = LocalClipboardManager.current
    // Whether a backup exists, as reported by AppState.
    val exists by appState.messageBackupExists.collectAsState()
    // The PIN for create and update, kept to digits and at most pinLen characters by the field's
    // filter.
    var pin by remember { mutableStateOf("") }
    // Held at section level, not inside the restore dialog, so the recovery text survives closing
    // and reopening that dialog. The dialog's PIN field resets each time the dialog opens.
    var recoveryInput by remember { mutableStateOf("") }
    // Set to true at the start of every create or restore coroutine and back to false at its end.
    // While it is true the inputs and buttons are disabled, progress bars show, and the overwrite
    // and restore dialogs ignore outside dismissal.
    var busy by remember { mutableStateOf(false) }
    // Text of the notice under the buttons; null hides it. Every create or restore run clears it
    // first.
    var msg by remember { mutableStateOf<String?>(null) }
    // Chooses the notice colour. Each result branch sets it together with msg.
    var msgIsError by remember { mutableStateOf(false) }
    // Non-null only right after create — the one-time recovery-code dialog.
    var shownRecoveryCode by remember { mutableStateOf<String?>(null) }
    // Opens the restore dialog. Only the restore button sets it to true.
    var showRestore by remember { mutableStateOf(false) }
    // Opens the overwrite confirmation. Only runCreate sets it to true, and only when AppState
    // answers NeedsOverwriteConfirm.
    var showOverwrite by remember { mutableStateOf(false) }

    // Refresh the backup status once when this section is shown.
    LaunchedEffect(Unit) { appState.refreshMessageBackupStatus() }

    // PIN length policy: [AppState.messageBackupPinMin]/[AppState.messageBackupPinLength].
    val pinLen = appState.messageBackupPinLength
    // The lower length bound is enforced only here. The input filter caps length at pinLen but
    // lets shorter values through.
    val pinMin = appState.messageBackupPinMin
    // With pinMin 4 and pinLen 6, for example, "12345" is valid and "123" is not, so create stays
    // disabled until enough digits are typed.
    val pinValid = pin.length in pinMin..pinLen && pin.all(Char::isDigit)

    // Hoist strings so the coroutine closures can read them.
    val sCreated = tr("msgBackup.created")
    val sCreateFailed = tr("msgBackup.createFailed")
    val sStatusUnknown = tr("msgBackup.statusUnknown")
    val sRestored = tr("msgBackup.restored")
    val sPinWrong = tr("msgBackup.pinWrong")
    val sPinLocked = tr("msgBackup.pinLocked")
    val sRestoreFailed = tr("msgBackup.restoreFailed")
    val sNeedKeyFirst = tr("e2ee.backup.needKeyFirst")

    // Outer column: header, hint, PIN field, buttons, progress, notice and any dialogs, spaced
    // 12dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                tr("msgBackup.title"),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            // The status line and its colour both follow exists: primary colour when a backup
            // exists, muted when none does.
            Text(
                tr(if (exists) "msgBackup.statusOn" else "msgBackup.statusOff"),
                style = MaterialTheme.typography.bodyMedium,
                color = if (exists) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            tr("msgBackup.hint"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The filter rejects the whole edit instead of trimming it. Pasting "12a4" or a seventh
        // digit when pinLen is 6 leaves pin unchanged.
        MsgBackupSoftField(
            value = pin,
            onValueChange = { v -> if (v.length <= pinLen && v.all(Char::isDigit)) pin = v },
            label = tr("msgBackup.pinLabel").replace("{n}", "$pinMin-$pinLen"),
            enabled = !busy,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        // Create or update always shows; restore is added only when a backup exists.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The first attempt always passes overwrite=false, so replacing an existing backup
            // needs a second, confirmed call from the dialog below.
            Button(
                onClick = {
                    runCreate(
                        scope, appState, sCreated, sStatusUnknown, sNeedKeyFirst, sCreateFailed,
                        { busy = it }, { msg = it }, { msgIsError = it }, pin, { pin = it },
                        { shownRecoveryCode = it }, { showOverwrite = it }, overwrite = false,
                    )
                },
                enabled = !busy && pinValid,
                modifier = Modifier.heightIn(min = 46.dp),
                shape = RoundedCornerShape(14.dp),
            ) { Text(tr(if (exists) "msgBackup.update" else "msgBackup.create"), fontWeight = FontWeight.SemiBold) }
            // Restore is offered only when AppState reports an existing backup.
            if (exists) {
                OutlinedButton(
                    onClick = { showRestore = true },
                    enabled = !busy,
                    modifier = Modifier.heightIn(min = 46.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary,
                    ),
                ) { Text(tr("msgBackup.restore")) }
            }
        }
        // Page-level progress bar for either operation while busy is true.
        if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp)))
        // Shows whatever the last create or restore produced, coloured by msgIsError.
        msg?.let { MsgBackupNotice(it, msgIsError) }

        // The pin is still filled in here because runCreate clears it only on Ok, so confirming
        // reuses the same PIN.
        if (showOverwrite) {
            // Confirming closes the dialog before relaunching runCreate with overwrite=true.
            // Cancel and outside dismissal are blocked while busy.
            AlertDialog(
                onDismissRequest = { if (!busy) showOverwrite = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showOverwrite = false
                            runCreate(
                                scope, appState, sCreated, sStatusUnknown, sNeedKeyFirst, sCreateFailed,
                                { busy = it }, { msg = it }, { msgIsError = it }, pin, { pin = it },
                                { shownRecoveryCode = it }, { showOverwrite = it }, overwrite = true,
                            )
                        },
                        enabled = !busy,
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    ) { Text(tr("msgBackup.overwrite")) }
                },
                dismissButton = { TextButton(onClick = { showOverwrite = false }, enabled = !busy) { Text(tr("msgBackup.cancel")) } },
                title = { Text(tr("msgBackup.overwriteTitle")) },
                text = { Text(tr("msgBackup.overwriteBody")) },
                shape = RoundedCornerShape(20.dp),
            )
        }

        // One-time recovery-code dialog — shown once right after a create.
        shownRecoveryCode?.let { code ->
            AlertDialog(
                onDismissRequest = { /* ignore */ },
                confirmButton = { TextButton(onClick = { shownRecoveryCode = null }) { Text(tr("msgBackup.gotIt")) } },
                title = { Text(tr("msgBackup.recoveryTitle")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Warning panel in the error colour on a 10%-alpha error background, the
                        // same look MsgBackupNotice uses for errors.
                        Text(
                            tr("msgBackup.recoveryWarn"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f))
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                        )
                        // Centred, tinted box that sets the code apart from the warning text.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .padding(horizontal = 14.dp, vertical = 14.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Makes the code selectable by hand, alongside the copy button.
                            SelectionContainerCompat {
                                // A monospace font keeps the characters of the code easy to tell
                                // apart when copied by eye.
                                Text(
                                    code,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                        // Copies the code as plain text and leaves the dialog open; only the
                        // confirm button clears shownRecoveryCode.
                        TextButton(
                            onClick = { clipboard.setText(AnnotatedString(code)) },
                            modifier = Modifier.heightIn(min = 44.dp),
                        ) { Text(tr("msgBackup.copy")) }
                    }
                },
                shape = RoundedCornerShape(20.dp),
            )
        }

        // The dialog's content, including the remembered code below, exists only while showRestore
        // is true.
        if (showRestore) {
            // The PIN typed for restore, separate from the section's pin. It is remembered inside
            // this branch, so it starts empty each time the dialog opens.
            var code by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = { if (!busy) showRestore = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            scope.launch {
                                // Clears any earlier notice before the call so a stale result is
                                // never shown next to a new attempt.
                                busy = true; msg = null; msgIsError = false
                                // Blank fields become null, so AppState receives only what was
                                // entered. If both fields are filled, both are passed.
                                val ok = appState.restoreMessageBackup(
                                    pin = code.ifBlank { null },
                                    recovery = recoveryInput.ifBlank { null },
                                )
                                // The when yields the notice text, and each branch also sets
                                // msgIsError. ok is a result object carrying counts as well as the
                                // outcome.
                                msg = when (ok.result) {
                                    // Only success closes the dialog and clears both inputs. For
                                    // example, restoredMessages 37 puts 37 in place of {n}.
                                    AppState.RestoreBackupResult.Ok -> { msgIsError = false; showRestore = false; code = ""; recoveryInput = ""; sRestored.replace("{n}", ok.restoredMessages.toString()) }
                                    // The dialog stays open with its inputs so the user can retry.
                                    // {n} becomes the remaining attempts, for example 2.
                                    AppState.RestoreBackupResult.WrongPin -> { msgIsError = true; sPinWrong.replace("{n}", ok.remainingAttempts.toString()) }
                                    // Locked and Failed show fixed texts without counts and also
                                    // leave the dialog open.
                                    AppState.RestoreBackupResult.Locked -> { msgIsError = true; sPinLocked }
                                    AppState.RestoreBackupResult.Failed -> { msgIsError = true; sRestoreFailed }
                                }
                                // Runs after every branch, so the dialog's controls are enabled
                                // again whatever the outcome.
                                busy = false
                            }
                        },
                        enabled = !busy,
                    ) { Text(tr("msgBackup.restoreConfirm")) }
                },
                dismissButton = { TextButton(onClick = { showRestore = false }, enabled = !busy) { Text(tr("msgBackup.cancel")) } },
                title = { Text(tr("msgBackup.restoreTitle")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Explains the two ways to restore shown below.
                        Text(tr("msgBackup.restoreHint"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Same digit and length filter as the main PIN field, with the same range
                        // in the label.
                        MsgBackupSoftField(
                            value = code,
                            onValueChange = { v -> if (v.length <= pinLen && v.all(Char::isDigit)) code = v },
                            label = tr("msgBackup.pinLabel").replace("{n}", "$pinMin-$pinLen"),
                            enabled = !busy,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        )
                        // Separates the PIN field from the recovery-code field.
                        Text(tr("msgBackup.orRecovery"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Takes any text and is not masked, so a pasted recovery code stays
                        // readable.
                        MsgBackupSoftField(
                            value = recoveryInput,
                            onValueChange = { recoveryInput = it },
                            label = tr("msgBackup.recoveryLabel"),
                            enabled = !busy,
                        )
                        // The dialog has its own progress bar, since the section's bar is not part
                        // of the dialog.
                        if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp)))
                    }
                },
                shape = RoundedCornerShape(20.dp),
            )
        }
    }
}

/**
 * Takes setters instead of state so both the create button and the overwrite dialog can start the
 * same flow. pin is the value at the moment of the click; later edits don't reach this run.
 */
private fun runCreate(
    scope: CoroutineScope,
    appState: AppState,
    sCreated: String,
    sStatusUnknown: String,
    sNeedKeyFirst: String,
    sCreateFailed: String,
    setBusy: (Boolean) -> Unit,
    setMsg: (String?) -> Unit,
    setIsError: (Boolean) -> Unit,
    pin: String,
    setPin: (String) -> Unit,
    setRecoveryCode: (String?) -> Unit,
    setConfirmOverwrite: (Boolean) -> Unit,
    overwrite: Boolean,
) {
    // Launched on the section's scope, so the click handler returns at once and the UI follows
    // progress through busy.
    scope.launch {
        // The same reset as restore: busy on, no notice, no error colour.
        setBusy(true); setMsg(null); setIsError(false)
        // Every CreateBackupResult case is handled, so each call ends in exactly one of these
        // outcomes.
        when (val r = appState.createMessageBackup(pin, overwrite)) {
            is AppState.CreateBackupResult.Ok -> { setRecoveryCode(r.recoveryCode); setMsg(sCreated); setPin("") }
            // Sets no notice, only opens the overwrite dialog. The user's answer then starts a
            // second run with overwrite=true.
            AppState.CreateBackupResult.NeedsOverwriteConfirm -> setConfirmOverwrite(true)
            // Each failure case shows its own error text and leaves the pin in place for another
            // attempt.
            AppState.CreateBackupResult.StatusUnknown -> { setMsg(sStatusUnknown); setIsError(true) }
            AppState.CreateBackupResult.NeedsKeyFirst -> { setMsg(sNeedKeyFirst); setIsError(true) }
            AppState.CreateBackupResult.Failed -> { setMsg(sCreateFailed); setIsError(true) }
        }
        // Clears busy after every result, including the one that opens the overwrite dialog, so
        // that dialog's buttons are enabled.
        setBusy(false)
    }
}

/**
 * One colour drives both the text and its 10%-alpha background: error for failures, primary
 * otherwise.
 */
@Composable
private fun MsgBackupNotice(text: String, isError: Boolean) {
    val color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = color,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.1f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    )
}

/**
 * Internal, so other screens in the module can reuse this field style. The label sits above the
 * field as separate text rather than in TextField's label slot.
 */
@Composable
internal fun MsgBackupSoftField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // The label and field are stacked 6dp apart, with the label inset 4dp.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp),
        )
        // Single line with a surface-coloured container in every state and transparent indicator
        // lines, so focus and disabled states don't draw an underline.
        TextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            enabled = enabled,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            shape = RoundedCornerShape(14.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surface,
                unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                disabledContainerColor = MaterialTheme.colorScheme.surface,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Keeps the selection container in one place for the recovery-code text.
 */
@Composable
private fun SelectionContainerCompat(content: @Composable () -> Unit) {
    // Minimal wrapper to allow copy-paste of the recovery code.
    SelectionContainer { content() }
}
