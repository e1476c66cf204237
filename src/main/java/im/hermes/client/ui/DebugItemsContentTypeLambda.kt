/*
 * Turns a list index into the content type of the feature at that index.
 */
package im.hermes.client.ui

/** See [ItemsContentTypeLambda]. */
class DebugItemsContentTypeLambda(
    private val contentType: (MoreFeature) -> Any?,
    private val items: List<MoreFeature>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
