package im.hermes.client.ui

/**
 * Maps a list index to the key of the item there; index must lie within items.
 */
class ItemKeyAt(
    private val key: (CountryCode) -> Any,
    private val items: List<CountryCode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
