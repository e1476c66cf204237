/*
 * Adapts a key function that takes an index and an item into one that takes only the index.
 */
package im.hermes.client.ui

private class IndexedItemKey10<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
