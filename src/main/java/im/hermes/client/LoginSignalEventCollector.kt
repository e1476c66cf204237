/*
 * Writes signal-client text events for one login to the WS log, and turns lines with the given
 * prefix into a user-facing call error.
 */
package im.hermes.client

import im.hermes.client.ui.toSafeUserMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class LoginSignalEventCollector(
    private val state: AppState,
    private val loginContext: AppState.E2EEAuthContext,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // The context check runs under the auth transition lock, so events are dropped once this
        // login's lineage no longer resolves to a context.
        state.authTransitionMutex.withLock {
            if (state.e2eeAuthContextForLineage(loginContext) == null) return
            state.appendWsLog(value)
            if (value.startsWith("[NeteaseSignal][错误]")) {
                // The prefix is stripped and the rest trimmed before it is made safe to show.
                state._callError.value = value.removePrefix("[NeteaseSignal][错误]").trim().toSafeUserMessage()
            }
        }
    }
}
