package im.hermes.client.ui

// Gives every item the same (null) content type
private object NoContentType : (Any?) -> Any? {
    /**
     * All items share one content type, so any item's composition can be reused for another.
     */
    override fun invoke(any: Any?): Any? = null
}
