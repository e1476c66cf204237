/*
 * Turns a per-contact content-type function into a lookup by index over the given contact list.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

internal class ContactItemContentType(
    private val contentType: (Contact) -> Any?,
    private val items: List<Contact>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
