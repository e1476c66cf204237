/*
 * Renders the outbox message at the given index as a bubble whose retry and cancel actions act on
 * that message's client id in this conversation.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import im.hermes.client.AppState

@Composable
internal fun LazyItemScope.OutboxItemContent(items: List<AppState.OutboxMessage>, appState: AppState, convId: Long, index: Int) {
    val message = items[index]
    OutboxBubble(
        outbox = message,
        onRetry = remember(appState, convId, message) { { appState.retryOutboxMessage(convId, message.clientMsgId) } },
        onCancel = remember(appState, convId, message) { { appState.removeOutboxMessage(convId, message.clientMsgId) } },
    )
}
