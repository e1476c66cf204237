package im.hermes.client.ui

private class IndexedItemNoKey<T>(
    private val items: List<T>
) : (Int) -> Any? {
    // Reads the item at the index but yields no content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        items[index]
        return null
    }
}
