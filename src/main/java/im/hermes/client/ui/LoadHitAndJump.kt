/*
 * Loads a conversation's messages up to a search hit's seq and, only if that seq is found, records
 * it as the pending jump target.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.model.SearchMessage

private suspend fun loadHitAndJump(
    appState: AppState,
    convId: Long,
    hit: SearchMessage,
    pendingJumpSeq: MutableState<Long>,
) {
    val found = appState.loadMessagesUntilSeq(convId, hit.seq)
    if (found) pendingJumpSeq.value = hit.seq
}
