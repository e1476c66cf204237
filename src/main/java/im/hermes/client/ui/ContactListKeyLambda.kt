package im.hermes.client.ui

import im.hermes.client.model.Contact

// Maps a list index to the key of the contact at that index.
private class ContactListKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Contact>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; key receives the contact, not its index.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
