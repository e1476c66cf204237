/*
 * Sets the group's slow-mode interval in seconds. On success it copies the returned interval into
 * the screen's group state; on error it shows an update-failed snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

suspend fun updateSlowMode(
    appState: AppState, group: Group, seconds: Int,
    snackbarHostState: SnackbarHostState, currentGroupState: MutableState<Group>
) {
    var currentGroup by currentGroupState
    appState.api.updateGroup(group.id, slowModeSeconds = seconds)
        .onSuccess { updated ->
            currentGroup = currentGroup.copy(slowModeSeconds = updated.slowModeSeconds)
            // The message follows the returned interval, not the requested one: 30 reads as
            // enabled, 0 as disabled.
            val msg = if (updated.slowModeSeconds > 0) I18n.get("groupDetail.slowModeEnabled") else I18n.get("groupDetail.slowModeDisabled")
            snackbarHostState.showSnackbar(msg)
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("groupDetail.updateFailed") + "：" + e.toUserMessage())
        }
}
