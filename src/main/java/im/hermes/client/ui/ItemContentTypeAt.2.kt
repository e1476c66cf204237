package im.hermes.client.ui

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Maps an index to the item's content type; null is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
