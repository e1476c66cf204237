/*
 * Joins a group by sending the token extracted from an invite link to the API, then branches on
 * the returned status. Pending states only show a snackbar. A join reloads groups and
 * conversations and opens the group if one came back. Any unrecognised status is also reported as
 * joined.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.InviteLinks
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

internal suspend fun joinGroupByLink(
    appState: AppState,
    link: String,
    snackbarHostState: SnackbarHostState,
    onOpenGroupDetail: (Group) -> Unit,
) {
    appState.api.joinByInviteLink(InviteLinks.extractToken(link))
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("conversations.joinFailed").replace("{msg}", e.toUserMessage()))
        }
        .onSuccess { res ->
            when (res.status) {
                "already_pending" -> snackbarHostState.showSnackbar(I18n.get("conversations.joinAlreadyPending"))
                "pending" ->         snackbarHostState.showSnackbar(I18n.get("conversations.joinPending"))
                "joined" -> {
                    appState.loadGroups()
                    appState.loadConversations()
                    // The group is copied into a local so the null check can smart-cast it; if it
                    // is absent, the join is only confirmed in a snackbar.
                    val g = res.group
                    if (g != null) onOpenGroupDetail(g)
                    else snackbarHostState.showSnackbar(I18n.get("conversations.joinedGroup"))
                }
                else -> snackbarHostState.showSnackbar(I18n.get("conversations.joinedGroup"))
            }
        }
}
