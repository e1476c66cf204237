/*
 * Fetches the client configuration from the API with the context's access token.
 */
package im.hermes.client

import im.hermes.client.model.ClientConfig

suspend fun AppState.E2EEAuthContext.fetchClientConfig(): Result<ClientConfig> =
    api.getClientConfig(accessToken)
