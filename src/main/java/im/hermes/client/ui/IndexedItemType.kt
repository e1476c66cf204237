/*
 * Reports a null content type for each index in items.
 */
package im.hermes.client.ui

import im.hermes.client.model.Call

internal class IndexedItemType(private val items: List<Call>) : (Int) -> Any? {
    override fun invoke(index: Int) = items[index].let { null }
}
