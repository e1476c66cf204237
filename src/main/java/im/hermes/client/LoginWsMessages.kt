/*
 * Feeds each owned envelope from the WS client's message flow into a collector that filters by
 * this login's lineage.
 */
package im.hermes.client

import im.hermes.client.network.WsClient

internal suspend fun collectLoginWsMessages(
    client: WsClient,
    loginContext: AppState.E2EEAuthContext,
    state: AppState,
) {
    client.messages.collect(LoginWsMessageCollector(loginContext, state))
}
