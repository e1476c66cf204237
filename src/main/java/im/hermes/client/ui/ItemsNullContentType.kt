package im.hermes.client.ui

/** See [ItemsNullKey] — same null generator for the second "更多" list. */
object ItemsNullContentType : (Any?) -> Any? {
    /**
     * Same as ItemsNullKey: the item argument is never read.
     */
    override fun invoke(item: Any?): Nothing? = null
}
