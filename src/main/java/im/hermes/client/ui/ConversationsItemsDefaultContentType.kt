package im.hermes.client.ui

/** Default `contentType` for lazy list items: always null. */
private object ConversationsItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
