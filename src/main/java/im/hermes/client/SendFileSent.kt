/*
 * Sends a file message for already uploaded media, authenticated by the receiver context's access
 * token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult
import im.hermes.client.model.Message

internal suspend fun AppState.E2EEAuthContext.sendFileSent(
    convId: Long,
    uploaded: AppState.AuthOwnedResult<MediaUploadResult>,
    fileName: String
): Result<Message> {
    // Key and size always come from the upload result; a returned name that is only whitespace
    // also falls back to the caller's name.
    return api.sendFileMessage(
        conversationId = convId,
        mediaKey = uploaded.value.key,
        // Falls back to the local name when the server returned none
        fileName = uploaded.value.fileName.ifBlank { fileName },
        fileSize = uploaded.value.fileSize,
        authToken = accessToken
    )
}
