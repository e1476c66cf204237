/*
 * Holds a message so that invoking it calls onJump with that message's seq.
 */
package im.hermes.client.ui

import im.hermes.client.model.Message

internal class AudioListJumpAction(
    private val onJump: (Long) -> Unit,
    private val msg: Message,
) : () -> Unit {
    override fun invoke() { onJump(msg.seq) }
}
