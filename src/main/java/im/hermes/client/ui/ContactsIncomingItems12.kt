/*
 * Renders one row of the incoming-contacts list. A tap opens the sender's profile, and the message
 * action starts a chat in a coroutine. That path calls the API, reloads contacts and then opens
 * the chat, and any failure is reported in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.IncomingContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ContactsIncomingItems12(
    private val items: List<IncomingContact>,
    private val appState: AppState,
    private val onOpenUserProfile: (IncomingContact) -> Unit,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        val api = appState.api
        val context = api.mediaClient
        val onClick: () -> Unit = remember(onOpenUserProfile, item) {
            { onOpenUserProfile(item) }
        }
        val onMessage: () -> Unit = remember(scope, appState, item) {
            {
                scope.launch {
                    try {
                        appState.api.startChat(item.senderId)
                        // Runs only after startChat returns, and an exception in any step skips
                        // the steps after it.
                        appState.loadContacts()
                        // A blank sender name is shown as "User #" plus the id, so sender 7
                        // becomes "User #7".
                        appState.openPeerChat(item.senderId, item.sender.ifBlank { "User #${item.senderId}" }, item.firstMessageText)
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar(e.message ?: "Error")
                    }
                }
            }
        }
        IncomingContactItem(item, context, onClick, onMessage)
    }
}
