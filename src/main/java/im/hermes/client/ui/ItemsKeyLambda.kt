package im.hermes.client.ui

/** Index-based key generator: looks up the item at the index and applies [key] to it. */
class ItemsKeyLambda(
    private val key: (MoreFeature) -> Any,
    private val items: List<MoreFeature>,
) : (Int) -> Any {
    /**
     * An index outside items throws; indices must come from this same list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
