/*
 * Turns a per-item key function into a lookup by list index.
 */
package im.hermes.client.ui

private class ConversationsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
