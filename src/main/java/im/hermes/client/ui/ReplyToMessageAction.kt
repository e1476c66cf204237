/*
 * Starts a reply to a message and cancels any edit in progress, so the composer never replies and
 * edits at once.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

internal class ReplyToMessageAction(
    private val msg: Message,
    private val replyingToState: MutableState<Message?>,
    private val editingMessageState: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
        replyingToState.value = msg
        editingMessageState.value = null
    }
}
