/*
 * Renders one user search result row by index, showing the profile through UserSearchItem with a
 * remembered chat-opening action and a divider between rows.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope

private class NewConversationUserItem(private val items: List<UserProfile>, private val appState: AppState, private val scope: CoroutineScope, private val onOpenChat: (Long, String) -> Unit, private val snackbarHostState: SnackbarHostState, private val userResultsState: MutableState<List<UserProfile>>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        val u = items[i]
        val media = appState.api.mediaClient
        // The same action survives recomposition until the scope, app state, callback or user
        // changes.
        val clickHandler = remember(scope, appState, onOpenChat, u) {
            OpenUserChatAction(u, scope, appState, onOpenChat, snackbarHostState)
        }

        UserSearchItem(profile = u, mediaClient = media, onClick = clickHandler)

        // Reads the current results, so the last result gets no divider.
        if (i < userResultsState.value.lastIndex) RowDivider(80)
    }
}
