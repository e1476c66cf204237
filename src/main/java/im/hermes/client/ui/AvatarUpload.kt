package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/**
 * Picks an image, uploads it, and writes the returned media key into the user's profile.
 *
 * Returns null on success or when the user cancels the picker; otherwise returns
 * user-facing error text.
 *
 * Profile save failures trigger best-effort cleanup of the just-uploaded object and
 * return their own message text.
 */
suspend fun changeAvatar(appState: AppState): String? {
    if (!isImagePickerSupported()) return I18n.get("profile.imagePickerUnsupported")
    val picked = pickImageBytes() ?: return null  // null = user cancelled
    val up = appState.api.uploadImage(picked.bytes, picked.fileName, picked.contentType)
    val uploadError = up.exceptionOrNull()
    if (uploadError != null) {
        return I18n.get("profile.uploadFailed").replace("{n}", uploadError.toUserMessage())
    }
    // Cannot throw: the failure case already returned above.
    val result = up.getOrThrow()
    // A blank key is rejected before it can be written into the profile.
    if (result.key.isBlank()) return I18n.get("profile.uploadMissingKey")

    // Bind the new image key into the profile. On save failure, best-effort delete the
    // just-uploaded object so it doesn't leak once we drop the reference.
    val saved = appState.api.updateProfile(avatarUrl = result.key)
    if (saved.isSuccess) {
        appState.refreshCurrentUser()
        return null
    }
    // The save is a failure here, so the exception is always present.
    val saveError = saved.exceptionOrNull()!!
    val cleanup = appState.api.deleteImage(result.key)
    // If deleting the orphaned upload also fails, both errors are shown; a missing cleanup message
    // becomes empty text.
    return if (cleanup.isFailure) {
        I18n.get("profile.saveFailedWithCleanup")
            .replace("{a}", saveError.toUserMessage())
            .replace("{b}", cleanup.exceptionOrNull()?.toUserMessage() ?: "")
    } else {
        I18n.get("profile.saveFailed").replace("{n}", saveError.toUserMessage())
    }
}
