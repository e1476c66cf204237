package im.hermes.client.ui

class ItemsIndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    // Every item has the same (null) content type.
    override fun invoke(index: Int): Any? {
        // The item is read only for its bounds check, so an out-of-range index still throws.
        items.get(index)
        return null
    }
}
