/*
 * Renders one row of the blocked-users list. It resolves the blocked id to a contact's profile or
 * a placeholder, and makes the row's click unblock that user in a coroutine, with any failure
 * reported in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ContactsBlockedItemContent(
    private val items: List<BlockEntry>,
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val contacts: State<List<Contact>>,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        // A blocked id that is not a valid number becomes 0L, while "42" gives 42L.
        val userId = entry.blockedUserId.toLongOrNull() ?: 0L
        val contact = contacts.value.firstOrNull { it.contactId == userId }
        // Users that are not in the contact list get a placeholder profile
        val profile = contact?.profile
            ?: UserProfile(userId, tr("contacts.userFallback").replace("{n}", entry.blockedUserId))
        val api = appState.api
        val context = api.mediaClient
        // The lambda is remembered against these keys, so recompositions with the same scope,
        // state, id and profile reuse it.
        val onClick: () -> Unit = remember(scope, appState, userId, profile) {
            {
                scope.launch {
                    try {
                        appState.unblockUser(userId)
                    } catch (e: Exception) {
                        // Any unblocking failure appears as a snackbar, using "Error" when the
                        // exception has no message.
                        snackbarHostState.showSnackbar(e.message ?: "Error")
                    }
                }
            }
        }
        BlockedUserItem(profile, context, onClick)
    }
}
