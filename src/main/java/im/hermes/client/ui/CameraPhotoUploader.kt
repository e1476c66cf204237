/*
 * Uploads one captured camera photo to a conversation and reports progress, errors and camera
 * visibility through three Compose states from the caller. run suspends, so it must be called from
 * a coroutine. On success it refreshes conversations and closes the camera; on failure the camera
 * stays open and shows a localized error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.platformCurrentTimeMillis

internal class CameraPhotoUploader(
    private val appState: AppState,
    private val convId: Long,
    private val bytes: ByteArray,
    private val uploadingState: MutableState<Boolean>,
    private val cameraSendErrorState: MutableState<String?>,
    private val cameraOpenState: MutableState<Boolean>,
) {
    suspend fun run() {
        uploadingState.value = true
        // Clears any earlier error so a retry does not show stale text.
        cameraSendErrorState.value = null
        try {
            // Each millisecond gives a different file name, for example photo_123.jpg.
            val ts = platformCurrentTimeMillis()
            val result = appState.sendMediaOwned(
                convId, "image", bytes, "photo_$ts.jpg", "image/jpeg"
            )
            result.fold(
                onSuccess = {
                    appState.loadConversations()
                    cameraSendErrorState.value = null
                    cameraOpenState.value = false
                },
                onFailure = { error ->
                    cameraSendErrorState.value =
                        I18n.get("chat.sendFailed").replace("{msg}", error.toUserMessage())
                }
            )
        } finally {
            // This is in finally so the flag resets even if sending throws.
            uploadingState.value = false
        }
    }
}
