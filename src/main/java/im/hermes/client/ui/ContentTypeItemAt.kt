package im.hermes.client.ui

/**
 * Maps an item index to the content type of the item at that index.
 */
private class ContentTypeItemAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The content type depends on the item, not the index; the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
