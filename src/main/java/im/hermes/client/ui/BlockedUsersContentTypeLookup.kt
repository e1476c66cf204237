package im.hermes.client.ui

// Maps an item index to the content type of the item at that index.

class BlockedUsersContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The index must be valid for the items list this lookup was built with.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
