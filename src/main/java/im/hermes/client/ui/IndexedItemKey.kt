/*
 * Adapts an (index, call) key function to index-only lookups over items.
 */
package im.hermes.client.ui

import im.hermes.client.model.Call

internal class IndexedItemKey(private val key: (Int, Call) -> Any, private val items: List<Call>) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
