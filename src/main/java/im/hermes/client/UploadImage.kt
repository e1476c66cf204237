/*
 * Uploads an outgoing image's bytes, file name and MIME type, using the context's access token.
 */
package im.hermes.client

import im.hermes.client.model.MediaUploadResult

/**
 * sendImageMessage later reads this result's key, dimensions, thumbnail key and file size.
 */
internal suspend fun uploadImage(context: AppState.E2EEAuthContext, image: AppState.OutgoingImage): Result<MediaUploadResult> =
    context.api.uploadImage(bytes = image.bytes, fileName = image.fileName, mime = image.mime, authToken = context.accessToken)
