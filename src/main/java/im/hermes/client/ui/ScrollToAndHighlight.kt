/*
 * Scrolls the chat list to a message, then highlights its sequence.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

internal suspend fun scrollToAndHighlight(
        listState: LazyListState,
        listIdx: Int,
        seq: Long,
        outboxItems: List<AppState.OutboxMessage>,
        allChatRows: List<ChatRow>,
        highlightedSeq: MutableState<Long?>
) {
    // Highlighting waits for this animated scroll to finish. rowListIndex converts the row index
    // using the outbox items.
    listState.animateScrollToItem(rowListIndex(outboxItems, allChatRows, listIdx))
    highlightedSeq.value = seq
}
