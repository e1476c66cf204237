/*
 * Uploads thumbnail bytes through the image upload, labelled image/jpeg, using the context's
 * access token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult

internal suspend fun AppState.E2EEAuthContext.uploadThumbnail(
    thumbnail: ByteArray,
    fileName: String
): Result<MediaUploadResult> {
    return api.uploadImage(
        bytes = thumbnail,
        fileName = "thumb_$fileName.jpg",
        mime = "image/jpeg",
        authToken = accessToken
    )
}
