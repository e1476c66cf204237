/*
 * Sets a contact's favorite flag to isFav from the dropdown. The menu closes at once, then a
 * coroutine sends the change and either reloads contacts or shows a localized error snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun ToggleFavoriteAction(
    contact: Contact,
    appState: AppState,
    dropdownTarget: MutableState<Contact?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    isFav: Boolean,
) {
    // Cleared before launching, so the menu closes without waiting for the network call.
    dropdownTarget.value = null
    scope.launch {
        appState.api.setFavorite(contact.contactId, isFav).onSuccess {
            // Reloading the contacts lets the list pick up the stored favorite state.
            appState.loadContacts()
        }.onFailure { e ->
            val msg = I18n.get("contacts.operationFailed").replace("{n}", e.toUserMessage())
            snackbarHostState.showSnackbar(
                message = msg,
            )
        }
    }
}
