/*
 * Puts a message into edit mode and loads its current text into the composer.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

internal class EditMessageAction(
    private val msg: Message,
    private val editingMessageState: MutableState<Message?>,
    private val replyingToState: MutableState<Message?>,
    private val inputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        editingMessageState.value = msg
        // Editing and replying are mutually exclusive, so any pending reply is dropped.
        replyingToState.value = null
        inputState.value = msg.content
    }
}
