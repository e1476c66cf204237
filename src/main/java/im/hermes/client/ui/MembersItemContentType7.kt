/*
 * Turns an item-based content-type function into an index-based one by reading items[i]; an index
 * out of range throws.
 */
package im.hermes.client.ui

class MembersItemContentType7<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
