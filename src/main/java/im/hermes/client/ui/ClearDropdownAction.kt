/*
 * Closes the contact dropdown by setting the shared Compose state that names its target contact
 * back to null.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

/**
 * Handler for clearing dropdown contact.
 */
internal class ClearDropdownAction(
    private val dropdownTargetState: MutableState<Contact?>
) : () -> Unit {
    override fun invoke() {
        dropdownTargetState.value = null
    }
}
