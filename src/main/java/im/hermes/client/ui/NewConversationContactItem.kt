/*
 * Renders one contact row of a lazy list by index, preferring the contact's alias over its profile
 * display name, with a remembered chat-opening action and a divider between rows.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope

private class NewConversationContactItem(private val items: List<Contact>, private val appState: AppState, private val scope: CoroutineScope, private val onOpenChat: (Long, String) -> Unit, private val withProfile: List<Contact>, private val snackbarHostState: SnackbarHostState) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        val contact = items[i]
        // Every contact reaching this row must have a profile; a null one throws here.
        val p = contact.profile!!
        // Example: alias "Sam" over display name "Samuel" gives "Sam"; a blank alias keeps
        // "Samuel".
        val finalName = contact.alias.ifBlank { p.displayName }
        val displayProfile = p.copy(displayName = finalName.ifBlank { p.displayName })

        val media = appState.api.mediaClient

        // Rebuilt only when one of these keys changes.
        val clickHandler = remember(scope, appState, onOpenChat, contact, finalName) {
            OpenContactChatAction(contact, finalName, scope, appState, onOpenChat, snackbarHostState)
        }

        UserSearchItem(profile = displayProfile, mediaClient = media, onClick = clickHandler)

        if (i < withProfile.lastIndex) RowDivider(80)
    }
}
