/*
 * Looks up the incoming contact at an index and returns the wrapped key function's result for it.
 */
package im.hermes.client.ui

import im.hermes.client.model.IncomingContact

/**
 * Index-based [key] for [LazyListScope.items].
 */
class ContactsIncomingItemKey(private val key: (Any?) -> Any, private val items: List<IncomingContact>): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
