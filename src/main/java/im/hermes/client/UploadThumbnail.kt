package im.hermes.client

import im.hermes.client.model.MediaUploadResult

internal suspend fun AppState.E2EEAuthContext.uploadThumbnail(
    thumbnail: ByteArray,
    fileName: String
): Result<MediaUploadResult> {
    // The name is prefixed, not replaced: "clip.mp4" uploads as "thumb_clip.mp4.jpg", always as
    // JPEG.
    return api.uploadImage(
        fileBytes = thumbnail,
        fileName = "thumb_$fileName.jpg",
        mimeType = "image/jpeg",
        authToken = accessToken
    )
}
