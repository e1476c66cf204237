/*
 * Public version of the same mapping from index to content type over a fixed list; an index out of
 * range throws.
 */
package im.hermes.client.ui

class ContentTypeAtInlined(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
