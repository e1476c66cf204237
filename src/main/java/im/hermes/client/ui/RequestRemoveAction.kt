/*
 * Closes the dropdown and stores the contact in contactToRemove, so whatever observes that state
 * can react.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

private fun RequestRemoveAction(
    contact: Contact,
    dropdownTarget: MutableState<Contact?>,
    contactToRemove: MutableState<Contact?>,
): Unit {
    dropdownTarget.value = null
    contactToRemove.value = contact
}
