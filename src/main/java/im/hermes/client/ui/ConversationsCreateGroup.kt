/*
 * Creates a group with the given member ids. On success it reloads groups and then conversations
 * before passing the returned group to the caller to open its detail screen. A failure only shows
 * a snackbar with the error text.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

internal suspend fun createGroupAndOpen(
    appState: AppState,
    name: String,
    memberIds: List<Long>,
    onOpenGroupDetail: (Group) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.createGroup(name, memberIds = memberIds)
        .onSuccess { g ->
            appState.loadGroups()
            appState.loadConversations()
            onOpenGroupDetail(g)
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("conversations.createGroupFailed").replace("{msg}", e.toUserMessage()))
        }
}
