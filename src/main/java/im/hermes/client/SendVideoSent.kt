/*
 * Sends a video message, merging the caller's dimensions, duration and thumbnail key with the
 * upload result's key, size and fallback dimensions.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult
import im.hermes.client.model.Message
import kotlin.jvm.internal.Ref

internal suspend fun AppState.E2EEAuthContext.sendVideoSent(
    convId: Long,
    uploaded: AppState.AuthOwnedResult<MediaUploadResult>,
    width: Int,
    height: Int,
    thumbnailKey: Ref.ObjectRef<String>,
    duration: Int
): Result<Message> {
    return api.sendVideoMessage(
        conversationId = convId,
        mediaKey = uploaded.value.key,
        // Non-positive dimensions fall back to those reported by the upload
        width = width.takeIf { it > 0 } ?: uploaded.value.width,
        height = height.takeIf { it > 0 } ?: uploaded.value.height,
        thumbnailKey = thumbnailKey.element,
        fileSize = uploaded.value.fileSize,
        duration = duration,
        authToken = accessToken
    )
}
