/*
 * Collects the WS client's owned text events through a per-login filtering collector.
 */
package im.hermes.client

import im.hermes.client.network.WsClient

internal suspend fun collectLoginWsEvents(
    client: WsClient,
    loginContext: AppState.E2EEAuthContext,
    state: AppState,
) {
    client.events.collect(LoginWsEventCollector(loginContext, state))
}
