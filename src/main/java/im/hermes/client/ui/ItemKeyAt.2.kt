package im.hermes.client.ui

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Maps a lazy-list index to that item's key; the index must be in range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
