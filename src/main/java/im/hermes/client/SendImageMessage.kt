package im.hermes.client

import im.hermes.client.model.MediaUploadResult
import im.hermes.client.model.Message

// Uses the uploaded dimensions when positive, otherwise the given ones.
internal suspend fun sendImageMessage(
    context: AppState.E2EEAuthContext,
    convId: Long,
    uploaded: AppState.AuthOwnedResult<MediaUploadResult>,
    width: Int,
    height: Int,
): Result<Message> = context.api.sendImageMessage(
    convId = convId,
    key = uploaded.value.key,
    width = uploaded.value.width.takeIf { it > 0 } ?: width,
    height = uploaded.value.height.takeIf { it > 0 } ?: height,
    thumbKey = uploaded.value.thumbnailKey,
    fileSize = uploaded.value.fileSize,
    accessToken = context.accessToken,
)
