/*
 * Turns a per-contact key function into an index lookup over items.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

private class FrequentContactKeys(
    private val key: (Contact) -> Any,
    private val items: List<Contact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
