/*
 * Opens the contact dropdown for one contact by making it the shared dropdown target that
 * ClearDropdownAction resets to null.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

/**
 * Handler for setting dropdown contact.
 */
internal class SetDropdownContactAction(
    private val contact: Contact,
    private val dropdownTargetState: MutableState<Contact?>
) : () -> Unit {
    override fun invoke() {
        dropdownTargetState.value = contact
    }
}
