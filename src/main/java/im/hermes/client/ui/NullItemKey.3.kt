package im.hermes.client.ui

// Default content type for list items: always null.
public object NullItemKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored; the result is null for any item.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
