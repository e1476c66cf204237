/*
 * Maps an index to the content type that the function gives for that list item; an index outside
 * the list throws.
 */
package im.hermes.client.ui

private class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
