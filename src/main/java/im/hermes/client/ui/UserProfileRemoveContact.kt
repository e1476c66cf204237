/*
 * Removes a user from contacts through the API and reports the outcome in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun removeContactFromProfile(
    appState: AppState,
    userId: Long,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.removeContact(userId).onSuccess {
        // The contact list is refreshed first, since showSnackbar suspends until the message is
        // dismissed.
        appState.loadContacts()
        snackbarHostState.showSnackbar(I18n.get("userProfile.removeContactSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(
            I18n.get("userProfile.removeContactFailed").replace("{n}", e.toUserMessage())
        )
    }
}
