/*
 * Asks the context's API for the group key recipients of a conversation, passing the context's
 * access token, and returns its Result unchanged.
 */
package im.hermes.client

import im.hermes.client.model.GroupRecipientsResponse

internal suspend fun recipientsCall(
    ctx: AppState.E2EEAuthContext,
    convId: Long,
): Result<GroupRecipientsResponse> =
    ctx.api.getGroupKeyRecipients(convId, ctx.accessToken)
