/*
 * Scrolls the chat list to a search hit and then highlights it.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.model.SearchMessage

private suspend fun scrollToHit(
    listState: LazyListState,
    idx: Int,
    hit: SearchMessage,
    outboxItems: List<AppState.OutboxMessage>,
    chatRows: List<ChatRow>,
    highlightedSeq: MutableState<Long>,
) {
    val rowIdx = rowListIndex(outboxItems, chatRows, idx)
    listState.animateScrollToItem(rowIdx)
    // The highlight is set only after animateScrollToItem returns, because that call suspends
    // until the scroll animation ends.
    highlightedSeq.value = hit.seq
}
