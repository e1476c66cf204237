/*
 * Binds a contact to onCall, invoking it with call type 1.
 */
package im.hermes.client.ui

import im.hermes.client.model.Contact

private class ContactCallAction(
    private val onCall: (Contact, Int) -> Unit,
    private val contact: Contact,
) : () -> Unit {
    override fun invoke() = onCall(contact, 1)
}
