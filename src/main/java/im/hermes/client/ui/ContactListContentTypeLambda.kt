package im.hermes.client.ui

import im.hermes.client.model.Contact

// Maps a list index to the content type of the contact at that index.
private class ContactListContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Contact>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; contentType receives the contact, not its index.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
