/*
 * Requests the key count with the access token of whichever auth context it is invoked with.
 */
package im.hermes.client

internal class KeyCountOwnedRequest : suspend (AppState.E2EEAuthContext) -> Result<im.hermes.client.model.KeyCountResponse> {
    override suspend fun invoke(context: AppState.E2EEAuthContext): Result<im.hermes.client.model.KeyCountResponse> {
        return context.api.getKeyCount(context.accessToken)
    }
}
