/*
 * Wraps a user profile as a no-argument action for opening a chat, passing openWithUser the
 * profile's id and display name along with the coroutine scope, app state, chat callback and
 * snackbar host.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope

class OpenUserChatAction(
    private val user: UserProfile,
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
            user.id,
            user.displayName,
        )
}
