/*
 * Wraps the conversations fetch as a function of an auth context, using that context's API client
 * and access token.
 */
package im.hermes.client

private class ConversationsOwnedRequest : suspend (AppState.E2EEAuthContext) -> Result<im.hermes.client.model.ConversationsResponse> {
    override suspend fun invoke(context: AppState.E2EEAuthContext): Result<im.hermes.client.model.ConversationsResponse> {
        return context.api.getConversations(token = context.accessToken)
    }
}
