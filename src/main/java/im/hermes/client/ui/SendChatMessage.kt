/*
 * Sends the composed text, or saves an edit when a message is being edited, updating the
 * composer's shared state around the request. The sending flag is set on both paths. An edit
 * clears the composer only on success. A new message resets input, reply, mentions and timer, then
 * scrolls to item 0.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.model.Message
import kotlinx.coroutines.delay

internal suspend fun sendChatMessage(
        editing: Message?,
        appState: AppState,
        convId: Long,
        text: String,
        listState: LazyListState,
        sending: MutableState<Boolean>,
        editingMessage: MutableState<Message?>,
        input: MutableState<String>,
        replyingTo: MutableState<Message?>,
        pendingMentions: MutableState<Set<Long>>,
        mentionCandidates: MutableState<List<MentionCandidate>>,
        autoDestroySec: MutableState<Int?>,
        autoDestroyMode: MutableState<String>
) {
    sending.value = true
    // The edit path returns early, so reply, mentions and timer stay untouched.
    if (editing != null) {
        val result = appState.api.editMessage(convId, editing.seq, text)
        result.onSuccess {
            appState.updateMessageContentLocally(convId, editing.seq, text)
            appState.loadConversations()
            editingMessage.value = null
            input.value = ""
        }
        sending.value = false
        return
    }
    val reply = replyingTo.value
    // A pending mention is kept only if its candidate is still known and "@name" still appears in
    // the text, so deleted mentions drop out.
    val mentionedUserIds =
            pendingMentions.value.filter { userId ->
                val candidate = mentionCandidates.value.firstOrNull { it.userId == userId }
                candidate != null && text.contains("@${candidate.displayName}")
            }
    appState.sendTextMessage(
            convId,
            text,
            reply?.seq,
            mentionedUserIds,
            autoDestroySec.value,
            if (autoDestroySec.value != null) autoDestroyMode.value else null
    )
    input.value = ""
    replyingTo.value = null
    pendingMentions.value = emptySet()
    autoDestroySec.value = null
    // Short pause so the list can pick up the new message before scrolling to it
    delay(50)
    listState.animateScrollToItem(0)
    sending.value = false
}
