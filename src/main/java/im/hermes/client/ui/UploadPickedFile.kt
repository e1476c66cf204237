package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/**
 * File-picker upload path. The picker reports a too-large rejection via
 * [im.hermes.client.ui.PickerFeedback] before returning null, so we surface
 * an error — the generic "cancelled" case leaves it null, and we stay silent
 * there.
 */
internal suspend fun uploadPickedFile(
    appState: AppState,
    convId: Long,
    uploading: MutableState<Boolean>,
    uploadError: MutableState<String?>,
) {
    // The spinner stays on while the picker is open. The finally block clears it on every exit,
    // including a cancel or a too-large rejection.
    uploading.value = true
    try {
        val r = pickAnyFileBytes()
        if (r == null) {
            val n = PickerFeedback.tooLargeMb
            if (n != null) {
                uploadError.value = I18n.get("chat.fileTooLarge")
                    .replace("{n}", n.toString())
                // Clear the flag so that a later plain cancel is not reported as too large again.
                PickerFeedback.tooLargeMb = null
            }
        } else {
            appState.sendMediaOwned(convId, "file", r.bytes, r.fileName, r.contentType)
                .fold(
                    onSuccess = { appState.loadConversations() },
                    onFailure = { e ->
                        uploadError.value = I18n.get("chat.sendFailed")
                            .replace("{msg}", e.toUserMessage())
                    },
                )
        }
    } finally { uploading.value = false }
}
