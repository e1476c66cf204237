/*
 * Saves a group's farewell message on the server, merges only the returned farewellMessage into
 * currentGroup and reports success or failure in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * Updates the group's farewell message
 */
suspend fun updateFarewellMessage(
    appState: AppState,
    group: Group,
    message: String,
    snackbarHostState: SnackbarHostState,
    currentGroup: MutableState<Group>
) {
    appState.api.updateGroup(
        groupId = group.id,
        farewellMessage = message
    ).onSuccess { updated ->
        currentGroup.value = currentGroup.value.copy(
            farewellMessage = updated.farewellMessage
        )
        // A blank returned message, including one of only spaces, is treated as turning the
        // farewell message off.
        val msg = if (updated.farewellMessage.isBlank()) {
            I18n.get("groupDetail.farewellMessageDisabled")
        } else {
            I18n.get("groupDetail.farewellMessageSaved")
        }
        snackbarHostState.showSnackbar(msg)
    }.onFailure {
        // The failure text is the localized prefix joined to the error's user message by a
        // full-width colon.
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.updateFailed")}：${it.toUserMessage()}")
    }
}
