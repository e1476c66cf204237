/*
 * Toggles one contact in a shared selection set: a checked contact's id is removed, an unchecked
 * one's is added.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

internal class CreateGroupDialogSelectAction(
    private val checked: Boolean,
    private val contact: Contact,
    private val selectedDelegate: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // Assigns a new set, so observers of the state see the change.
        selectedDelegate.value = (if (checked) selectedDelegate.value - contact.contactId else selectedDelegate.value + contact.contactId)
    }

}
