/*
 * Sets whether only admins may add members. On success it copies the flag from the returned group
 * into the screen's group state, so the UI follows the server's value. On failure it leaves the
 * state untouched and shows the update-failed message with the error text.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

suspend fun updateOnlyAdminCanAdd(
    appState: AppState, group: Group, enabled: Boolean,
    currentGroupState: MutableState<Group>, snackbarHostState: SnackbarHostState
) {
    var currentGroup by currentGroupState
    appState.api.updateGroup(group.id, onlyAdminCanAdd = enabled)
        .onSuccess { updated ->
            currentGroup = currentGroup.copy(onlyAdminCanAdd = updated.onlyAdminCanAdd)
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("groupDetail.updateFailed") + "：" + e.toUserMessage())
        }
}
