/*
 * Starts post-login background work: four finishLoginLocked jobs plus a watcher that, on each
 * WebSocket reconnect, reloads conversations, call history and cached messages, then retries the
 * failed outbox.
 */
package im.hermes.client

import im.hermes.client.network.NeteaseSignalClient
import im.hermes.client.network.WsClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class FinishLoginLockedLaunch(
    private val loginContext: AppState.E2EEAuthContext,
    private val state: AppState,
    private val subscribedWs: WsClient,
    private val subscribedSignal: NeteaseSignalClient,
) {
    /**
     * Each launch is a separate child of the receiver scope, so all five jobs run concurrently.
     */
    fun CoroutineScope.launchFinishLoginWork() {
        launch { state.finishLoginLocked1(subscribedWs, loginContext) }
        launch { state.finishLoginLocked2(subscribedSignal, loginContext) }
        launch { state.finishLoginLocked3(subscribedWs, loginContext) }
        launch { state.finishLoginLocked4(subscribedSignal, loginContext) }
        launch {
            var seenFirstConnect = false
            subscribedWs.connected.collect { isUp ->
                if (!isUp) return@collect
                if (state.e2eeAuthContextForLineage(loginContext) == null) return@collect
                // The first up signal is the initial connect and only later ones refresh, so the
                // sequence true, false, true yields one refresh.
                if (!seenFirstConnect) {
                    seenFirstConnect = true
                } else {
                    state.appendWsLog("[WS] reconnected — refreshing + retrying failed outbox")
                    runCatching { state.loadConversations(loginContext) }
                    // Rechecked after each suspending step; a null lineage means this login was
                    // superseded, so the rest is skipped, while runCatching keeps one failed load
                    // from stopping the others.
                    if (state.e2eeAuthContextForLineage(loginContext) == null) return@collect
                    runCatching { state.loadCallHistory() }
                    if (state.e2eeAuthContextForLineage(loginContext) == null) return@collect
                    for (convId in state._messages.value.keys) {
                        if (state.e2eeAuthContextForLineage(loginContext) == null) return@collect
                        runCatching { state.loadMessages(convId) }
                    }
                    // The retry uses the context read while holding the mutex, not loginContext.
                    state.authTransitionMutex.withLock {
                        state.e2eeAuthContextForLineage(loginContext)?.let { currentContext ->
                            state.retryFailedOutbox(currentContext)
                        }
                    }
                }
            }
        }
    }
}
