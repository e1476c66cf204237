package im.hermes.client.ui

// Maps an item index to the key of the item at that index.

class BlockedUsersKeyLookup<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; there is no bounds check here.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
