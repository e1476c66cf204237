/*
 * Closes the contact dropdown and marks its contact for removal by storing it in a second state;
 * no deletion happens here.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

/**
 * Handler for removing a contact.
 */
internal class RemoveContactAction(
    private val contact: Contact,
    private val dropdownTargetState: MutableState<Contact?>,
    private val contactToRemoveState: MutableState<Contact?>
) : () -> Unit {
    override fun invoke() {
        dropdownTargetState.value = null
        contactToRemoveState.value = contact
    }
}
