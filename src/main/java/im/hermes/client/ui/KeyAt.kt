/*
 * Maps an index to the key that the function gives for that list item.
 */
package im.hermes.client.ui

private class KeyAt(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
