/*
 * Public version of the same mapping from index to key over a fixed list.
 */
package im.hermes.client.ui

class KeyAtInlined(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
