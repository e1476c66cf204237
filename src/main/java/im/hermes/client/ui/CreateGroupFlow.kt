package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * Commit handler for the create-group dialog. Creates the group with the given
 * members, refreshes both the groups and the conversations lists, and opens the
 * new group's detail. Failures surface as a snackbar instead of throwing.
 */
suspend fun createGroupFlow(
    appState: AppState,
    name: String,
    memberIds: List<Long>,
    onOpenGroupDetail: (Group) -> Unit,
    snackbarHostState: SnackbarHostState
) {
    val api = appState.api
    val gid = api.createGroup(name = name, memberIds = memberIds)
    gid.onSuccess { g ->
        appState.loadGroups()
        // Conversations are reloaded too, so the new group appears there.
        appState.loadConversations()
        // The detail opens only after both reloads have completed.
        onOpenGroupDetail(g)
    }.onFailure { e ->
        snackbarHostState.showSnackbar(
            I18n.get("conversations.createGroupFailed").replace("{msg}", e.toUserMessage())
        )
    }
}
