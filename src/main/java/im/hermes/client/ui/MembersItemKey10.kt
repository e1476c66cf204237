/*
 * Turns an item-based key function into an index-based one by reading items[i]; an index out of
 * range throws.
 */
package im.hermes.client.ui

class MembersItemKey10<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
