/*
 * Feeds every signal-client text event to a collector bound to this login until collection ends.
 */
package im.hermes.client

import im.hermes.client.network.NeteaseSignalClient

internal suspend fun collectLoginSignalEvents(
    client: NeteaseSignalClient,
    state: AppState,
    loginContext: AppState.E2EEAuthContext,
) {
    client.events.collect(LoginSignalEventCollector(state, loginContext))
}
