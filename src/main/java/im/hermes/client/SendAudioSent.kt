/*
 * Sends an audio message pointing at already uploaded media, using the receiver context's api and
 * access token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult
import im.hermes.client.model.Message

internal suspend fun AppState.E2EEAuthContext.sendAudioSent(
    convId: Long,
    uploaded: AppState.AuthOwnedResult<MediaUploadResult>,
    duration: Int
): Result<Message> {
    // The api's Result, including any failure, is returned unchanged.
    return api.sendAudioMessage(
        conversationId = convId,
        mediaKey = uploaded.value.key,
        fileSize = uploaded.value.fileSize,
        duration = duration,
        authToken = accessToken
    )
}
