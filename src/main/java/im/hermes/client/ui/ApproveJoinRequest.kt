/*
 * Approves a join request via the API; on success it drops the request from the pending list,
 * reloads members and shows a snackbar, otherwise it shows a failure snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupJoinRequest
import im.hermes.client.model.GroupMember

internal suspend fun approveJoinRequest(
    appState: AppState,
    group: Group,
    reqId: Long,
    snackbarHostState: SnackbarHostState,
    pendingJoinRequests: MutableState<List<GroupJoinRequest>>,
    members: MutableState<List<GroupMember>>,
) {
    appState.api.approveJoinRequest(group.id, reqId)
        .onSuccess {
            // Removes every entry with this id; the list stays unchanged if none matches.
            pendingJoinRequests.value = pendingJoinRequests.value.filterNot { it.id == reqId }
            // If this reload fails, members keeps its old value and the success snackbar still
            // shows.
            appState.api.getMembers(group.id).onSuccess { response ->
                members.value = response.members
            }
            snackbarHostState.showSnackbar(I18n.get("groupDetail.approveSuccess"))
        }
        .onFailure { snackbarHostState.showSnackbar(I18n.get("groupDetail.processFailed") + "：${it.toUserMessage()}") }
}
