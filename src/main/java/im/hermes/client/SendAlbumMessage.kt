/*
 * Sends the given attachments as one album message in a single conversation through the context's
 * API.
 */
package im.hermes.client

import im.hermes.client.model.AlbumAttachment
import im.hermes.client.model.Message

/**
 * The result carries either the message returned by the API or its failure.
 */
internal suspend fun sendAlbumMessage(
    context: AppState.E2EEAuthContext,
    convId: Long,
    attachments: ArrayList<AlbumAttachment>,
): Result<Message> = context.api.sendAlbumMessage(convId = convId, attachments = attachments, accessToken = context.accessToken)
