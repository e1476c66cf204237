/*
 * Looks up a user by handle and adds them as a contact only on an exact case-insensitive username
 * match, reporting progress and errors through the caller's setter callbacks.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UserProfile

/** Submit handler for the "add contact by username" dialog. */
suspend fun addContactFlow(
    appState: AppState,
    handle: String,
    setAddError: (String) -> Unit,
    setIsAdding: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    setShowAddDialog: (Boolean) -> Unit
) {
    val api = appState.api
    // A failed search becomes an empty list, so it is reported as user not found rather than as an
    // error.
    val users = api.searchUsers("@$handle", 5).getOrNull() ?: emptyList()
    // Require an exact case-insensitive username match; other search hits are not used.
    val target: UserProfile? = users.firstOrNull {
        it.username.equals(handle, ignoreCase = true)
    }
    if (target == null) {
        setAddError(I18n.get("contacts.userNotFound").replace("{n}", "@$handle"))
        setIsAdding(false)
        return
    }
    // Each exit path clears the adding flag; on success, contacts reload before the dialog closes.
    api.addContact(target.id).onSuccess {
        appState.loadContacts()
        setShowAddDialog(false)
        setIsAdding(false)
        snackbarHostState.showSnackbar(I18n.get("contacts.addedContact"))
    }.onFailure {
        setAddError(it.message ?: I18n.get("contacts.addFailed"))
        setIsAdding(false)
    }
}
