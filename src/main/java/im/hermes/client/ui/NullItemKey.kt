package im.hermes.client.ui

/* Default content type for list items: every item maps to null. */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * Parameter is ignored, so all items share one null content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
