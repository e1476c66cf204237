/*
 * Sets or clears a contact's favorite flag through the API, then refreshes the contact list on
 * success or shows a localized snackbar on failure.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for favorite toggle action.
 */
internal class FavoriteToggleHandler(
    private val scope: CoroutineScope,
    private val dropdownTargetState: MutableState<Contact?>,
    private val appState: AppState,
    private val contact: Contact,
    private val snackbarHostState: SnackbarHostState
) : (Boolean) -> Unit {
    override fun invoke(favorite: Boolean) {
        // The dropdown is closed before the request starts, so the menu disappears at once
        // whatever the outcome.
        dropdownTargetState.value = null
        scope.launch {
            // On failure, the error's user message fills the {n} placeholder of the localized
            // text.
            appState.api.setFavorite(contact.contactId, favorite)
                .onSuccess {
                    // Reload so the list reflects the new favorite state.
                    appState.loadContacts()
                }
                .onFailure { error ->
                    snackbarHostState.showSnackbar(
                        I18n.get("contacts.operationFailed")
                            .replace("{n}", error.toUserMessage())
                    )
                }
        }
    }
}
