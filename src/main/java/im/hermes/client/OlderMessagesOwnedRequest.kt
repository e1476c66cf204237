/*
 * Fetches a conversation's messages whose sequence precedes oldest, using the invoking auth
 * context's API client and access token.
 */
package im.hermes.client

internal class OlderMessagesOwnedRequest(
    private val convId: Long,
    private val oldest: Long
) : suspend (AppState.E2EEAuthContext) -> Result<im.hermes.client.model.MessagesResponse> {
    override suspend fun invoke(context: AppState.E2EEAuthContext): Result<im.hermes.client.model.MessagesResponse> {
        return context.api.getMessages(convId, beforeSeq = oldest, token = context.accessToken)
    }
}
