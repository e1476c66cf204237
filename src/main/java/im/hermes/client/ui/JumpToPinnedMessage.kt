package im.hermes.client.ui

/**
 * Jumps to the pinned message with the given sequence number.
 */
internal class JumpToPinnedMessage(
    private val onJump: (Long) -> Unit,
    private val s: Long,
) : () -> Unit {
    /**
     * Being a () -> Unit, it fits any no-argument callback.
     */
    override fun invoke() {
        onJump(s)
    }
}
