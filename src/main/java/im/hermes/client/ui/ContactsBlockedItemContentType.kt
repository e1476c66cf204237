/*
 * Maps a list index to its block entry, then to that entry's content type.
 */
package im.hermes.client.ui

import im.hermes.client.model.BlockEntry

class ContactsBlockedItemContentType(private val contentType: (Any?) -> Any?, private val items: List<BlockEntry>): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
