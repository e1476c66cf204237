/*
 * Uploads video bytes with name, duration and MIME type through the api's video upload, using the
 * context's access token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult

internal suspend fun AppState.E2EEAuthContext.uploadVideoBytes(
    bytes: ByteArray,
    fileName: String,
    duration: Int,
    mime: String
): Result<MediaUploadResult> {
    return api.uploadVideo(bytes, fileName, duration, mime, authToken = accessToken)
}
