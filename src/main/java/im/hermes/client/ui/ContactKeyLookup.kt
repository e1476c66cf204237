/*
 * Looks up a contact list key by index by applying key to items at that index.
 */
package im.hermes.client.ui

class ContactKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
