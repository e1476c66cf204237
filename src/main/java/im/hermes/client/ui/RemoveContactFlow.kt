package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Remove a contact by id and refresh the contact list on success. */
suspend fun removeContactFlow(
    appState: AppState,
    targetId: Long,
    snackbarHostState: SnackbarHostState
) {
    appState.api.removeContact(targetId).onSuccess {
        // The list is refreshed only on success. After a failure it stays as it was.
        appState.loadContacts()
        snackbarHostState.showSnackbar(I18n.get("contacts.removedContact"))
    }.onFailure {
        // The error text fills the {n} placeholder.
        snackbarHostState.showSnackbar(
            I18n.get("contacts.removeFailed").replace("{n}", it.toUserMessage())
        )
    }
}
