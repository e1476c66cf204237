package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch

/**
 * Backs the encryption keys up to the server under a password ([KeyBackupMode.BACKUP]), or takes
 * them from there onto this device ([KeyBackupMode.RESTORE]).
 */
@Composable
fun KeyBackupDialog(appState: AppState, mode: KeyBackupMode, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var done by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val backup = mode == KeyBackupMode.BACKUP
    val failed = tr(if (backup) "common.failed" else "keyBackup.restoreFailed")

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        shape = DialogShape,
        containerColor = MaterialTheme.colorScheme.surface,
        icon = ComposableSingletonsKeyBackupDialog.vpnKeyEmblem,
        title = { DialogTitle(tr(if (backup) "keyBackup.backupTitle" else "e2ee.deviceGate.title")) },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                if (done) {
                    DialogWarningBlock(tr(if (backup) "keyBackup.backedUp" else "keyBackup.restored"))
                } else {
                    DialogBodyText(tr("keyBackup.hint"))
                    DialogSoftField(password, { password = it }, tr("keyBackup.password"), enabled = !busy,
                        visualTransformation = PasswordVisualTransformation())
                }
                if (busy) DialogBusyBar()
                error?.let { DialogErrorText(it) }
            }
        },
        confirmButton = {
            if (done) {
                DialogPrimaryButton(tr("common.confirm"), onClick = onDismiss)
            } else {
                DialogPrimaryButton(
                    tr(if (backup) "keyBackup.backup" else "msgBackup.restore"),
                    enabled = !busy && password.length >= 8,
                    onClick = {
                        scope.launch {
                            busy = true; error = null
                            val ok = if (backup) appState.backupE2EEKeys(password) else appState.restoreE2EEKeys(password)
                            if (ok) done = true else error = failed
                            busy = false
                        }
                    },
                )
            }
        },
        dismissButton = { if (!done) DialogTextButton(tr("common.cancel"), enabled = !busy, onClick = onDismiss) },
    )
}
