/*
 * Shows a card offering to restore message backups, plus the PIN or recovery-code dialog it opens.
 * BackupRestoreBanner collects AppState.showBackupRestorePrompt and composes nothing while it is
 * false. Its restore button sets a local flag that composes BackupRestoreDialog. The dialog passes
 * either the recovery code or the PIN to AppState.restoreMessageBackup in a coroutine and turns
 * the result's ok, pinLocked and remainingAttempts into a message. On success it calls back, and
 * the banner then closes the dialog and asks AppState to dismiss the prompt.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch

/**
 * 备份恢复提示卡片，仅在 [AppState.showBackupRestorePrompt] 为 true 时显示。
 *
 * 点 "稍后" 调用 [AppState.dismissBackupRestorePrompt] 关闭本提示；
 * 点 "恢复" 打开 [BackupRestoreDialog]。
 */
@Composable
fun BackupRestoreBanner(appState: AppState) {
    val showPrompt by appState.showBackupRestorePrompt.collectAsState()
    // Returning here skips the remember calls below, so the dialog flag is forgotten while the
    // prompt is hidden and starts as false when the prompt shows again.
    if (!showPrompt) return

    val scope = rememberCoroutineScope()
    // This uses remember, not rememberSaveable, so an open dialog is lost on a configuration
    // change.
    var showRestoreDialog by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.History,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = tr("msgBackup.promptText"),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = 20.sp,
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This click only launches the dismiss call. The card goes away when
            // showBackupRestorePrompt turns false and the banner recomposes, not directly from the
            // click.
            DialogTextButton(
                text = tr("msgBackup.promptLater"),
                onClick = {
                    scope.launch { appState.dismissBackupRestorePrompt() }
                },
            )
            Spacer(Modifier.width(8.dp))
            DialogPrimaryButton(
                text = tr("msgBackup.restore"),
                onClick = { showRestoreDialog = true },
            )
        }
    }

    // AlertDialog opens in its own window, so composing it after the Column does not change the
    // card's layout.
    if (showRestoreDialog) {
        // Closing the dialog with onDismiss only hides it and leaves the banner up. Only
        // onRestored also dismisses the prompt.
        BackupRestoreDialog(
            appState = appState,
            onDismiss = { showRestoreDialog = false },
            onRestored = {
                showRestoreDialog = false
                scope.launch { appState.dismissBackupRestorePrompt() }
            },
        )
    }
}

/**
 * 恢复对话框——输入 PIN 或恢复码，调用 [AppState.restoreMessageBackup]。
 * 成功回调 [onRestored]。恢复进行中不可关闭。
 */
@Composable
private fun BackupRestoreDialog(
    appState: AppState,
    onDismiss: () -> Unit,
    onRestored: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // pinLen is the maximum that the input filter enforces. pinMin only appears in the field label
    // and is not checked before submitting.
    val pinLen = appState.messageBackupPinLength
    val pinMin = appState.messageBackupPinMin
    var pin by remember { mutableStateOf("") }
    var recovery by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }
    var isError by remember { mutableStateOf(false) }
    // These strings are read during composition and captured by the click coroutine below.
    val msgPinWrong = tr("msgBackup.pinWrong")
    val msgPinLocked = tr("msgBackup.pinLocked")
    val msgRestoreFailed = tr("msgBackup.restoreFailed")

    val dialogShape = DialogShape
    val surface = MaterialTheme.colorScheme.surface

    // While busy, outside taps and back presses are ignored. The close button is also disabled, so
    // the dialog can't be closed during a restore.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        shape = dialogShape,
        containerColor = surface,
        confirmButton = {
            DialogPrimaryButton(
                text = tr("msgBackup.restore"),
                enabled = !busy,
                onClick = {
                    scope.launch {
                        // These run before the first suspension, so the button is disabled and the
                        // last error is cleared before the restore call starts.
                        busy = true
                        msg = null
                        isError = false
                        // 恢复码优先，未填写时才使用 PIN
                        val r = if (recovery.isNotBlank()) {
                            // The recovery text is sent untrimmed. A value of only spaces counts
                            // as blank and falls through to the PIN path.
                            appState.restoreMessageBackup(recovery = recovery)
                        } else {
                            // The PIN can be empty or shorter than pinMin here, and it is sent as
                            // it is.
                            appState.restoreMessageBackup(
                                pin = pin,
                            )
                        }
                        if (r.ok) {
                            onRestored()
                        } else {
                            // pinLocked is checked before the attempt count. A negative
                            // remainingAttempts means no count, so it gets the generic failure
                            // text. For example, remainingAttempts = 2 replaces {n} with "2", and
                            // -1 shows msgRestoreFailed.
                            if (r.pinLocked) {
                                msg = msgPinLocked
                                isError = true
                            } else if (r.remainingAttempts >= 0) {
                                msg = msgPinWrong.replace("{n}", r.remainingAttempts.toString())
                                isError = true
                            } else {
                                msg = msgRestoreFailed
                                isError = true
                            }
                        }
                        // This also runs after onRestored on success, when the banner has already
                        // removed the dialog.
                        busy = false
                    }
                },
            )
        },
        dismissButton = {
            DialogTextButton(
                text = tr("common.close"),
                enabled = !busy,
                onClick = onDismiss,
            )
        },
        icon = { Icon(Icons.Filled.History, contentDescription = null) },
        title = { DialogTitle(tr("msgBackup.restoreHint")) },
        text = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                DialogBodyText(tr("msgBackup.restoreHint"))
                // Any edit that would make the text longer than pinLen or add a non-digit is
                // rejected as a whole, so pasting "12a4" leaves pin unchanged. With pinMin 4 and
                // pinLen 6, the label's {n} becomes "4-6".
                DialogSoftField(
                    pin,
                    { v ->
                        if (v.length <= pinLen && v.all { it.isDigit() }) pin = v
                    },
                    tr("msgBackup.pinLabel").replace("{n}", "$pinMin-$pinLen"),
                    enabled = !busy,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                DialogBodyText(tr("msgBackup.orRecovery"))
                // Unlike the PIN field, the recovery field takes any text, and anything in it
                // except whitespace makes the restore use it instead of the PIN.
                DialogSoftField(
                    recovery,
                    { recovery = it },
                    tr("msgBackup.recoveryLabel"),
                    enabled = !busy,
                )
                // This shows only during a restore attempt and disappears when busy is reset.
                if (busy) DialogBusyBar()
                // msg is null until an attempt fails and is cleared when the next attempt starts,
                // so a stale error never shows beside the busy bar.
                msg?.let {
                    if (isError) {
                        DialogErrorText(it)
                    } else {
                        Text(
                            it,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                            lineHeight = 20.sp,
                        )
                    }
                }
            }
        },
    )
}
