/*
 * Adds a user as a contact through the API and reports the outcome in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun addContactFromProfile(
    appState: AppState,
    userId: Long,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.addContact(userId).onSuccess {
        // Contacts are reloaded before the success message because showSnackbar suspends until the
        // snackbar is dismissed.
        appState.loadContacts()
        snackbarHostState.showSnackbar(I18n.get("userProfile.addContactSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(
            I18n.get("userProfile.addContactFailed").replace("{n}", e.toUserMessage())
        )
    }
}
