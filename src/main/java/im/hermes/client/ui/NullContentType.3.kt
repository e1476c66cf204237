package im.hermes.client.ui

// Default content type for list items: always null.
public object NullContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored; every item gets a null content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
