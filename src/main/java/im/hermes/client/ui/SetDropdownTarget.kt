/*
 * Opens the contact dropdown by recording which contact it is shown for.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

private fun SetDropdownTarget(
    contact: Contact,
    dropdownTarget: MutableState<Contact?>,
): Unit {
    dropdownTarget.value = contact
}
