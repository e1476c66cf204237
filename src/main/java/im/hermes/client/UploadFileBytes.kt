/*
 * Uploads raw file bytes with their name and MIME type through the api, using the context's access
 * token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult

internal suspend fun AppState.E2EEAuthContext.uploadFileBytes(
    bytes: ByteArray,
    fileName: String,
    mime: String
): Result<MediaUploadResult> {
    return api.uploadFile(bytes, fileName, mime, authToken = accessToken)
}
