/*
 * Lets a per-item content-type function be called with a list index instead.
 */
package im.hermes.client.ui

/** Index-based content-type generator. See [ItemsKeyLambda]. */
class ItemsContentTypeLambda(
    private val contentType: (MoreFeature) -> Any?,
    private val items: List<MoreFeature>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, and a null from contentType is returned as is.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
