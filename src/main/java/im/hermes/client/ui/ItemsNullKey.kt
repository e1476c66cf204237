package im.hermes.client.ui

/**
 * Default per-item generator of the first "更多" list: yields null for every item.
 */
object ItemsNullKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
