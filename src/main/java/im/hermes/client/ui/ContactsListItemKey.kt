/*
 * Turns a list index into the key of the contact stored there.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

class ContactsListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Contact>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
