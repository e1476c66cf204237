/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package im.hermes.client.ui

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
