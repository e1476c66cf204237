/*
 * Unwraps WS envelopes owned by this login's lineage and passes them to the shared realtime
 * handler under the "WS" source tag.
 */
package im.hermes.client

import im.hermes.client.model.WsEnvelope
import im.hermes.client.network.WsOwnedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class LoginWsMessageCollector(
    private val loginContext: AppState.E2EEAuthContext,
    private val state: AppState,
) : FlowCollector<WsOwnedEvent<WsEnvelope>> {
    override suspend fun emit(value: WsOwnedEvent<WsEnvelope>) {
        // Envelopes from other lineages are dropped here without taking any lock.
        if (!value.isOwnedBy(loginContext.authLineage)) return
        state.handleRealtimeEnvelope("WS", value.value, loginContext)
    }
}
