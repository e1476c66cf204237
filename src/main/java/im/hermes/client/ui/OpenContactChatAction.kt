/*
 * Wraps a contact as a no-argument action for opening a chat, passing openWithUser the contact id
 * and a separately supplied name along with the scope, app state, chat callback and snackbar host.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope

class OpenContactChatAction(
    private val contact: Contact,
    private val name: String,
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val onOpenChat: (Long, String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : Function0<Unit> {
    override fun invoke(): Unit =
        openWithUser(
            scope,
            appState,
            onOpenChat,
            snackbarHostState,
            contact.contactId,
            name,
        )
}
