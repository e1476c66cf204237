/*
 * Saves a group's default auto-destroy seconds on the server and copies only that field from the
 * response into currentGroup, leaving its other local fields untouched; either outcome is reported
 * in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * Updates the group's default auto destroy seconds setting
 */
suspend fun updateAutoDestroySeconds(
    appState: AppState,
    group: Group,
    seconds: Int,
    snackbarHostState: SnackbarHostState,
    currentGroup: MutableState<Group>
) {
    appState.api.updateGroup(
        groupId = group.id,
        defaultAutoDestroySeconds = seconds
    ).onSuccess { updated ->
        currentGroup.value = currentGroup.value.copy(
            defaultAutoDestroySeconds = updated.defaultAutoDestroySeconds
        )
        // The message follows the value the server returned, not the requested one: 0 or any
        // negative value reads as disabled, and 30 reads as enabled.
        val message = if (updated.defaultAutoDestroySeconds > 0) {
            I18n.get("groupDetail.autoDestroyEnabled")
        } else {
            I18n.get("groupDetail.autoDestroyDisabled")
        }
        snackbarHostState.showSnackbar(message)
    }.onFailure {
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.updateFailed")}：${it.toUserMessage()}")
    }
}
