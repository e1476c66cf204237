/*
 * Marks a message for forwarding by storing it in a state the caller observes.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Message

internal class ForwardMessageAction(
    private val msg: Message,
    private val forwardingState: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
        forwardingState.value = msg
    }
}
