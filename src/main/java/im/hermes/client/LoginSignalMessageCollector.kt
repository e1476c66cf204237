/*
 * Forwards every signal-client envelope to the shared realtime handler, tagged with the signal
 * source name and bound to this login's context, without an ownership check.
 */
package im.hermes.client

import im.hermes.client.model.WsEnvelope
import kotlinx.coroutines.flow.FlowCollector

internal class LoginSignalMessageCollector(
    private val state: AppState,
    private val loginContext: AppState.E2EEAuthContext,
) : FlowCollector<WsEnvelope> {
    override suspend fun emit(value: WsEnvelope) {
        state.handleRealtimeEnvelope("NeteaseSignal", value, loginContext)
    }
}
