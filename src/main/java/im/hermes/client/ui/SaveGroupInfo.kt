/*
 * Saves the edited group name and description through the group update API. On success it copies
 * the sent values into the screen's group state, reloads the group and conversation lists, and
 * confirms in a snackbar. On failure it shows the localized error text. Either way the saving flag
 * is cleared, but only after the snackbar call returns.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

internal suspend fun saveGroupInfo(
    appState: AppState, group: Group,
    editNameState: MutableState<String>, editDescriptionState: MutableState<String>,
    snackbarHostState: SnackbarHostState, currentGroupState: MutableState<Group>,
    isSavingState: MutableState<Boolean>
) {
    var name by editNameState
    var currentGroup by currentGroupState
    var isSaving by isSavingState
    // A blank name becomes null so the name is left as it was. For example, "  Team " sends
    // "Team", while "   " sends null and keeps the current name.
    val newName = name.trim().ifBlank { null }
    val newDesc = editDescriptionState.value.trim()
    appState.api.updateGroup(group.id, name = newName, description = newDesc)
        .onSuccess { updated ->
            currentGroup = currentGroup.copy(name = newName ?: currentGroup.name, description = newDesc)
            appState.loadGroups()
            appState.loadConversations()
            snackbarHostState.showSnackbar(I18n.get("groupDetail.groupInfoSaved"))
            isSaving = false
        }
        .onFailure { e ->
            snackbarHostState.showSnackbar(I18n.get("groupDetail.saveFailed") + "：" + e.toUserMessage())
            isSaving = false
        }
}
