package im.hermes.client.ui

// Every item uses the default (null) content type.
private class FileListContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read keeps an index outside the list throwing.
        items[index]
        return null
    }
}
