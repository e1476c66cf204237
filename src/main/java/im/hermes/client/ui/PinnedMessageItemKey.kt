package im.hermes.client.ui

/** Maps a row index of the pinned-messages list to the key of the message at that index. */
internal class PinnedMessageItemKey(
    private val key: (Long) -> Any,
    private val items: List<Long>,
) : (Int) -> Any {
    /**
     * Keys come from message ids, so rows keep their identity when pinned messages reorder.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
