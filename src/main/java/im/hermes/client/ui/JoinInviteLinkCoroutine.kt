/*
 * Joins a group through an invite link: the token is pulled out of the link and sent to the
 * server, and the reply's status picks the response. Pending requests only show a snackbar, while
 * a completed join refreshes groups and conversations and opens the group when the reply includes
 * it.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.InviteLinks
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import kotlinx.coroutines.CoroutineScope

class JoinInviteLinkCoroutine(
    private val appState: AppState,
    private val link: String,
    private val snackbarHostState: SnackbarHostState,
    private val onOpenGroupDetail: (Group) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // Only the extracted token is sent, not the whole link.
        val result = appState.api.joinByInviteLink(InviteLinks.extractToken(link))
        result.onFailure { e ->
            snackbarHostState.showSnackbar(
                I18n.get("conversations.joinFailed").replace("{msg}", e.toUserMessage())
            )
        }.onSuccess { data ->
            when (data.status) {
                "pending" -> snackbarHostState.showSnackbar(I18n.get("conversations.joinPending"))
                "already_pending" -> snackbarHostState.showSnackbar(I18n.get("conversations.joinAlreadyPending"))
                "joined" -> {
                    appState.loadGroups()
                    appState.loadConversations()
                    val g = data.group
                    // The reply's group may be null; then a plain joined message is shown instead
                    // of navigating.
                    if (g != null) {
                        onOpenGroupDetail(g)
                    } else {
                        snackbarHostState.showSnackbar(I18n.get("conversations.joinedGroup"))
                    }
                }
                else -> snackbarHostState.showSnackbar(I18n.get("conversations.joinedGroup"))
            }
        }
    }
}
