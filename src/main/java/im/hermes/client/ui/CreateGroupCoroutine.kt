/*
 * Creates a group with a name and initial member ids, then either shows a failure snackbar
 * carrying the error's user message or refreshes local state and hands the new group to the
 * caller's navigation callback.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import kotlinx.coroutines.CoroutineScope

class CreateGroupCoroutine(
    private val appState: AppState,
    private val name: String,
    private val memberIds: List<Long>,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        val group = appState.api.createGroup(name, memberIds = memberIds)
        group.onFailure { e ->
            snackbarHostState.showSnackbar(
                I18n.get("conversations.createGroupFailed").replace("{msg}", e.toUserMessage())
            )
        }.onSuccess { gr ->
            appState.loadGroups()
            // Groups and conversations are both reloaded before the detail screen opens.
            appState.loadConversations()
            onOpenGroupDetail(gr)
        }
    }
}
