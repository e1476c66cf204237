/*
 * Turns a per-contact content-type function into an index lookup over items.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

private class FrequentContactContentTypes(
    private val contentType: (Contact) -> Any?,
    private val items: List<Contact>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
