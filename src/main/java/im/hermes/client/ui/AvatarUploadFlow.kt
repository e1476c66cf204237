package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

/**
 * Runs [changeAvatar] and stores its result in [avatarError].
 * [isUploadingAvatar] is cleared afterwards, also when the upload throws.
 */
suspend fun uploadAvatarOnClick(
    appState: AppState,
    avatarError: MutableState<String?>,
    isUploadingAvatar: MutableState<Boolean>,
) {
    try {
        avatarError.value = changeAvatar(appState)
    } finally {
        // Runs even when changeAvatar throws, so the upload indicator is always cleared.
        isUploadingAvatar.value = false
    }
}
