/*
 * Maps an index to a key by passing it along with its item.
 */
package im.hermes.client.ui

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items.get(index))
}
