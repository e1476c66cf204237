/*
 * Reacts to live WebSocket events for one conversation. A new_message for it triggers a reload,
 * and then a read mark if the user is actively present.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.WsEnvelope
import im.hermes.client.network.WsOwnedEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class NewMessageCollector(
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val convId: Long,
) : FlowCollector<WsOwnedEvent<WsEnvelope>> {
    override suspend fun emit(event: WsOwnedEvent<WsEnvelope>) {
        // Events from a socket owner that is no longer current are ignored.
        if (!appState.isCurrentWsOwner(event.owner)) return
        val ev = event.value
        if (ev.type != "new_message") return
        val payload = ev.payload ?: return
        // Decode failures are swallowed, so a bad payload drops only that event instead of ending
        // collection.
        val msg = runCatching { appState.decodeMessage(payload) }.getOrNull() ?: return
        if (msg.convId != convId) return
        appState.loadMessages(convId)
        if (!appState.isUserActivelyPresent()) return
        appState.markReadAndRefresh(convId)
    }
}
