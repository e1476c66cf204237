/*
 * Adds an incoming user as a contact when invoked as a callback: it launches a coroutine in the
 * given scope, calls the API, reloads contacts on success and shows a snackbar with the outcome.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.IncomingContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddContactAction(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val incoming: IncomingContact,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val result = appState.api.addContact(incoming.userId)
            if (result.isSuccess) {
                // Contacts reload before the snackbar, because showSnackbar suspends until the
                // snackbar is dismissed.
                appState.loadContacts()
                // A missing profile or a blank display name falls back to a localized label with
                // {n} set to the user id, for example 42.
                val name = incoming.profile?.displayName.orEmpty().ifBlank {
                    I18n.get("contacts.userFallback").replace("{n}", "${incoming.userId}")
                }
                snackbarHostState.showSnackbar(
                    I18n.get("contacts.addedContactNamed").replace("{n}", name)
                )
            } else {
                result.exceptionOrNull()?.let {
                    snackbarHostState.showSnackbar(
                        I18n.get("contacts.addBackFailed").replace("{n}", it.toUserMessage())
                    )
                }
            }
        }
    }
}
