package im.hermes.client.ui

/**
 * Maps a list index to that item's content type; index must lie within items.
 */
class ItemContentTypeAt(
    private val contentType: (CountryCode) -> Any?,
    private val items: List<CountryCode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
