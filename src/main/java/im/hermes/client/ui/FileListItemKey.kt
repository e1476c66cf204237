/*
 * Adapts a two-argument key function to lookup by index alone.
 */
package im.hermes.client.ui

private class FileListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
