/*
 * Routes each envelope from the signal client's message flow through a collector bound to this
 * login until collection stops.
 */
package im.hermes.client

import im.hermes.client.network.NeteaseSignalClient

internal suspend fun collectLoginSignalMessages(
    client: NeteaseSignalClient,
    state: AppState,
    loginContext: AppState.E2EEAuthContext,
) {
    client.messages.collect(LoginSignalMessageCollector(state, loginContext))
}
