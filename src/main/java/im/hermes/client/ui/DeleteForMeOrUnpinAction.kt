package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks for unpin confirmation (via [pendingUnpinSeq]) when the message is
 * pinned in [thisConv]; otherwise deletes the message for this user.
 */
internal class DeleteForMeOrUnpinAction(
    private val thisConv: Conversation?,
    private val msg: Message,
    private val scope: CoroutineScope,
    private val pendingUnpinSeq: MutableState<Long?>,
    private val appState: AppState,
    private val convId: Long,
) : () -> Unit {
    override fun invoke() {
        // A message counts as pinned if it appears in the pinned list or matches the single pinned
        // seq.
        val isPinned = thisConv != null && (
            thisConv.pinnedMessageSeqs.contains(msg.seq) ||
            msg.seq == thisConv.pinnedMessageSeq
        )
        if (isPinned) {
            // Nothing is deleted here. Clearing the pinned state waits on the user confirming this
            // seq.
            pendingUnpinSeq.value = msg.seq
        } else scope.launch {
            appState.api.deleteMessageForMe(convId, msg.seq).onSuccess {
                // The message is hidden locally only after the server accepts the delete.
                appState.markMessageDeletedLocally(convId, msg.seq, "me")
            }
        }
    }
}
