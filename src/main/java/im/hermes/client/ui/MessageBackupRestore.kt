/*
 * Restores a message backup through AppState and reflects the outcome in Compose state: it sets
 * busy, clears old messages, restores with a recovery string or a PIN, then shows one message.
 * "{n}" in the templates becomes a count.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

/**
 * Runs [AppState.restoreMessageBackup] and maps the outcome to UI state and messages.
 */
suspend fun runMessageBackupRestore(
    appState: AppState,
    msgRestored: String,
    msgPinLocked: String,
    msgPinWrong: String,
    msgRestoreFailed: String,
    busy: MutableState<Boolean>,
    msg: MutableState<String?>,
    isError: MutableState<Boolean>,
    recoveryInput: MutableState<String>,
    restorePin: MutableState<String>,
    showRestore: MutableState<Boolean>,
) {
    busy.value = true
    msg.value = null
    isError.value = false
    // A non-blank recovery input wins; the PIN is used only when it is blank.
    val result = if (recoveryInput.value.isNotBlank()) {
        appState.restoreMessageBackup(recovery = recoveryInput.value)
    } else {
        appState.restoreMessageBackup(pin = restorePin.value)
    }
    if (result.ok) {
        msg.value = msgRestored.replace("{n}", result.restoredMessages.toString())
        showRestore.value = false
        recoveryInput.value = ""
    } else if (result.pinLocked) {
        msg.value = msgPinLocked
        isError.value = true
    } else if (result.remainingAttempts >= 0) {
        msg.value = msgPinWrong.replace("{n}", result.remainingAttempts.toString())
        isError.value = true
    } else {
        msg.value = msgRestoreFailed
        isError.value = true
    }
    busy.value = false
}
