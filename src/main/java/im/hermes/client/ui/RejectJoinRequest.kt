/*
 * Rejects a join request via the API; on success it removes the request from the pending list and
 * shows a snackbar, otherwise it shows a failure snackbar with the error message.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupJoinRequest

internal suspend fun rejectJoinRequest(
    appState: AppState,
    group: Group,
    reqId: Long,
    snackbarHostState: SnackbarHostState,
    pendingJoinRequests: MutableState<List<GroupJoinRequest>>,
) {
    appState.api.rejectJoinRequest(group.id, reqId)
        .onSuccess {
            pendingJoinRequests.value = pendingJoinRequests.value.filterNot { it.id == reqId }
            // showSnackbar suspends until the snackbar is dismissed, so this function returns only
            // after that.
            snackbarHostState.showSnackbar(I18n.get("groupDetail.rejectSuccess"))
        }
        .onFailure { snackbarHostState.showSnackbar(I18n.get("groupDetail.processFailed") + "：${it.toUserMessage()}") }
}
