/*
 * Turns a list index into the key of the feature at that index.
 */
package im.hermes.client.ui

/** See [ItemsKeyLambda]. */
class DebugItemsKeyLambda(
    private val key: (MoreFeature) -> Any,
    private val items: List<MoreFeature>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
