/*
 * Uploads a picked image and makes it a group's avatar, reporting each outcome in a snackbar. The
 * image is uploaded first, and its returned key is then passed to updateGroup. If that succeeds,
 * the shared currentGroup state is patched and groups are reloaded. If it fails, the uploaded
 * asset is deleted. The isUploadingAvatar flag is only ever reset to false here, on every exit.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

internal class GroupAvatarUpload(
    private val appState: AppState,
    private val snackbarHostState: SnackbarHostState,
    private val group: Group,
    private val currentGroup: MutableState<Group>,
    private val isUploadingAvatar: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            // A null pick ends the call with no message, but the finally block still clears the
            // flag.
            val image = pickImageBytes() ?: return
            val uploadResult = appState.api.uploadImage(image.bytes, image.fileName, image.contentType)
            val uploadError = uploadResult.exceptionOrNull()
            if (uploadError != null) {
                snackbarHostState.showSnackbar(
                    I18n.get("groupDetail.uploadFailed") + "：" + uploadError.toUserMessage()
                )
                return
            }

            val asset = uploadResult.getOrThrow()
            // With a blank key there is nothing for updateGroup to reference, so the group is left
            // untouched.
            if (asset.key.isBlank()) {
                snackbarHostState.showSnackbar(I18n.get("groupDetail.uploadResponseMissingKey"))
                return
            }

            // Only avatar and avatarUrl are copied into currentGroup, and a blank server avatarUrl
            // falls back to the URL from the upload.
            appState.api.updateGroup(group.id, avatar = asset.key).fold(
                onSuccess = { updatedGroup ->
                    currentGroup.value = currentGroup.value.copy(
                        avatar = updatedGroup.avatar,
                        avatarUrl = updatedGroup.avatarUrl.ifBlank { asset.url }
                    )
                    appState.loadGroups()
                    snackbarHostState.showSnackbar(I18n.get("groupDetail.avatarUpdated"))
                },
                onFailure = { ex ->
                    var message = I18n.get("groupDetail.saveFailed") + "：" + ex.toUserMessage()
                    // Remove the uploaded image since the group no longer references it
                    val cleanup = appState.api.deleteImage(asset.key)
                    if (cleanup.isFailure) {
                        // {a} takes the original save-failure message and {b} the cleanup error
                        // text, which is empty when the exception has no message.
                        message = I18n.get("groupDetail.saveFailedWithCleanup")
                            .replace("{a}", message)
                            .replace("{b}", cleanup.exceptionOrNull()?.message.orEmpty())
                    }
                    snackbarHostState.showSnackbar(message)
                }
            )
        } finally {
            // This also runs on the early returns and when an exception or cancellation escapes.
            isUploadingAvatar.value = false
        }
    }
}
