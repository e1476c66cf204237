/*
 * Adds a user to a group from one text field: input that parses as a Long is sent as a user ID,
 * and any other input is searched as a username, with the first match added. On success, or on a
 * failure that isAlreadyExistsConflict accepts, it clears the input field, reloads the member list
 * into members and shows a snackbar. Other failures write a message into addMemberError. It must
 * run in a coroutine, since the API calls and the snackbar suspend.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupMember

/**
 * Submits an add-by-username/ID request to the group.
 */
internal suspend fun addMemberToGroup(
    input: String,
    appState: AppState,
    group: Group,
    snackbarHostState: SnackbarHostState,
    addMemberIdText: MutableState<String>,
    members: MutableState<List<GroupMember>>,
    addMemberError: MutableState<String>,
) {
    // Input "42" takes the ID path, while "42a" or an empty string gives null and goes to the
    // username search.
    val numericId = input.toLongOrNull()

    if (numericId != null) {
        // Numeric input: add directly by user ID
        val result = appState.api.addMember(group.id, numericId)
        result.onSuccess {
            addMemberIdText.value = ""
            // If the reload fails, the old list stays in place and the snackbar is still shown.
            appState.api.getMembers(group.id).onSuccess { members.value = it.members }
            snackbarHostState.showSnackbar(I18n.get("groupDetail.addMemberSuccess"))
        }.onFailure { e ->
            // Server says already in group — treat as success
            if (e.isAlreadyExistsConflict()) {
                addMemberIdText.value = ""
                appState.api.getMembers(group.id).onSuccess { members.value = it.members }
                snackbarHostState.showSnackbar(I18n.get("groupDetail.memberAlreadyIn"))
                // This leaves only the failure lambda, so the error text below is not set.
                return@onFailure
            }
            addMemberError.value = e.toUserMessage()
        }
    } else {
        // Non-numeric input: treat as username
        val searchResult = appState.api.searchUsers(input)
        searchResult.onFailure { e ->
            addMemberError.value = e.message ?: I18n.get("groupDetail.searchFailed")
            // This return leaves the whole function, so getOrThrow below only runs after a
            // successful search.
            return
        }
        val profiles = searchResult.getOrThrow()
        if (profiles.isEmpty()) {
            // The {n} placeholder is filled with the raw input, not a trimmed form of it.
            addMemberError.value = I18n.get("groupDetail.userNotFound").replace("{n}", input)
            return
        }
        // When there are several matches, only the first profile in the returned order is added.
        val profile = profiles.first()
        val result = appState.api.addMember(group.id, profile.id)
        result.onSuccess {
            addMemberIdText.value = ""
            appState.api.getMembers(group.id).onSuccess { members.value = it.members }
            snackbarHostState.showSnackbar(
                I18n.get("groupDetail.addedUser").replace("{n}", profile.displayName)
            )
        }.onFailure { e ->
            // Server says already in group — treat as success
            if (e.isAlreadyExistsConflict()) {
                addMemberIdText.value = ""
                appState.api.getMembers(group.id).onSuccess { members.value = it.members }
                snackbarHostState.showSnackbar(I18n.get("groupDetail.memberAlreadyIn"))
                return@onFailure
            }
            addMemberError.value = e.toUserMessage()
        }
    }
}
