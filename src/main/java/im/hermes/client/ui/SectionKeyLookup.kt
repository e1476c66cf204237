/*
 * Maps a list index to a key by applying key to items at that index.
 */
package im.hermes.client.ui

class SectionKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
