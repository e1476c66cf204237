/*
 * Maps an index to a contact item's content type by applying contentType to items at that index.
 */
package im.hermes.client.ui

class ContactContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
