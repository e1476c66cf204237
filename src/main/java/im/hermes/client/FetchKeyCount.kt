/*
 * Requests the key count through the context's API, passing its access token.
 */
package im.hermes.client

import im.hermes.client.model.KeyCountResponse

private suspend fun fetchKeyCount(context: AppState.E2EEAuthContext): Result<KeyCountResponse> =
    context.api.getKeyCount(context.accessToken)
