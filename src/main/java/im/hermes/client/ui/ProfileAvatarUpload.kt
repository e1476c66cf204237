package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

/**
 * Run the avatar change and store its result in [avatarError].
 *
 * The `finally` ensures [isUploadingAvatar] is always cleared, even if
 * [changeAvatar] throws.
 */
internal suspend fun profileAvatarUpload(
    appState: AppState,
    avatarError: MutableState<String?>,
    isUploadingAvatar: MutableState<Boolean>
) {
    try {
        avatarError.value = changeAvatar(appState)
    } finally {
        // This also runs on exceptions or cancellation, so the upload indicator cannot stay stuck
        // on.
        isUploadingAvatar.value = false
    }
}
