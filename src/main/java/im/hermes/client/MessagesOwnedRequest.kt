/*
 * Fetches a conversation's messages. Passing Long.MAX_VALUE as beforeSeq sets no upper bound on
 * sequence numbers.
 */
package im.hermes.client

internal class MessagesOwnedRequest(
    private val convId: Long
) : suspend (AppState.E2EEAuthContext) -> Result<im.hermes.client.model.MessagesResponse> {
    override suspend fun invoke(context: AppState.E2EEAuthContext): Result<im.hermes.client.model.MessagesResponse> {
        return context.api.getMessages(convId, beforeSeq = Long.MAX_VALUE, token = context.accessToken)
    }
}
