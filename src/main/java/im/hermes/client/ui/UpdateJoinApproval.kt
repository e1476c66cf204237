/*
 * Turns join approval for the group on or off. On success it stores the value the server returned,
 * not the requested one, in the screen's group state. On failure it only shows a snackbar with the
 * localized message and error text, and the state stays as it was.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

suspend fun updateJoinApproval(
    appState: AppState, group: Group, enabled: Boolean,
    currentGroupState: MutableState<Group>, snackbarHostState: SnackbarHostState
) {
    var currentGroup by currentGroupState
    appState.api.updateGroup(group.id, requireJoinApproval = enabled)
        .onSuccess { updated ->
            currentGroup = currentGroup.copy(requireJoinApproval = updated.requireJoinApproval)
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("groupDetail.updateFailed") + "：" + e.toUserMessage())
        }
}
