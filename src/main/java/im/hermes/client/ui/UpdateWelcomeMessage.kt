/*
 * Saves a group's welcome message on the server, keeps currentGroup in step by copying only the
 * returned welcomeMessage into it, and tells the user the result through a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * Updates the group's welcome message
 */
suspend fun updateWelcomeMessage(
    appState: AppState,
    group: Group,
    message: String,
    snackbarHostState: SnackbarHostState,
    currentGroup: MutableState<Group>
) {
    appState.api.updateGroup(
        groupId = group.id,
        welcomeMessage = message
    ).onSuccess { updated ->
        currentGroup.value = currentGroup.value.copy(
            welcomeMessage = updated.welcomeMessage
        )
        // Checks the server's saved value rather than the argument, so an empty or whitespace-only
        // result shows the disabled notice.
        val msg = if (updated.welcomeMessage.isBlank()) {
            I18n.get("groupDetail.welcomeMessageDisabled")
        } else {
            I18n.get("groupDetail.welcomeMessageSaved")
        }
        snackbarHostState.showSnackbar(msg)
    }.onFailure {
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.updateFailed")}：${it.toUserMessage()}")
    }
}
