package im.hermes.client.ui

/**
 * Unpins the message with the given sequence number.
 */
internal class UnpinMessage(
    private val onUnpin: (Long) -> Unit,
    private val s: Long,
) : () -> Unit {
    /**
     * As a () -> Unit, it fits any no-argument callback.
     */
    override fun invoke() {
        onUnpin(s)
    }
}
