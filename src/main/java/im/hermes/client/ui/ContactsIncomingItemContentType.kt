/*
 * Looks up the incoming contact at an index and hands it to the wrapped content-type function.
 */
package im.hermes.client.ui

import im.hermes.client.model.IncomingContact

/**
 * Index-based [contentType] for [LazyListScope.items].
 */
class ContactsIncomingItemContentType(private val contentType: (Any?) -> Any?, private val items: List<IncomingContact>): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
