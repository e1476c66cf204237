/*
 * Fetches client config with the context's API and access token, returning its Result.
 */
package im.hermes.client

import im.hermes.client.model.ClientConfig

/** Client config refresh. */
internal class LoadClientConfigOwned {
    suspend operator fun invoke(context: AppState.E2EEAuthContext): Result<ClientConfig> =
        context.api.getClientConfig(context.accessToken)
}
