/*
 * Appends WS text events to the log only when they belong to this login's lineage and that lineage
 * still resolves to a context.
 */
package im.hermes.client

import im.hermes.client.network.WsOwnedEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class LoginWsEventCollector(
    private val loginContext: AppState.E2EEAuthContext,
    private val state: AppState,
) : FlowCollector<WsOwnedEvent<String>> {
    override suspend fun emit(value: WsOwnedEvent<String>) {
        // Only events belonging to this login's auth lineage are logged.
        if (!value.isOwnedBy(loginContext.authLineage)) return
        // The context check and the append happen together under the auth transition lock, so they
        // do not interleave with other code holding that lock.
        state.authTransitionMutex.withLock {
            if (state.e2eeAuthContextForLineage(loginContext) == null) return
            state.appendWsLog(value.value)
        }
    }
}
