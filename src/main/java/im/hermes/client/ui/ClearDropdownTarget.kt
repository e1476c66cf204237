/*
 * Closes the contact dropdown by clearing which contact it belongs to.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Contact

private fun ClearDropdownTarget(
    dropdownTarget: MutableState<Contact?>,
): Unit {
    dropdownTarget.value = null
}
