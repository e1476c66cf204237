package im.hermes.client.ui

/**
 * Maps an item index to the key of the item at that index.
 */
private class KeyedItemAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
