/*
 * Captures a photo and sends it as an image message, using a default name and JPEG type when those
 * are blank, then reloads conversations on success or stores a localized error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** The spinner shows only during the upload, not while the capture screen is open. */
internal suspend fun uploadCapturedPhoto(
    appState: AppState,
    convId: Long,
    uploading: MutableState<Boolean>,
    uploadError: MutableState<String?>,
) {
    // A null capture returns before the spinner is set.
    val p = capturePhotoBytes() ?: return
    uploading.value = true
    try {
        appState.sendMediaOwned(
            convId = convId,
            kind = "image",
            bytes = p.bytes,
            fileName = p.fileName.ifBlank { "photo.jpg" },
            mime = p.contentType.ifBlank { "image/jpeg" },
        ).fold(
            onSuccess = { _ -> appState.loadConversations() },
            onFailure = { e ->
                uploadError.value = I18n.get("chat.sendFailed")
                    .replace("{msg}", e.toUserMessage())
            },
        )
    } finally {
        // Clears the spinner in finally, even if sending throws.
        uploading.value = false
    }
}
