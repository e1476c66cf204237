/*
 * Asks the server for a new invite link, publishes it through inviteLink and then refetches the
 * group into currentGroup. The caller is expected to have set isGeneratingLink to true, and this
 * function clears it on both outcomes.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

/**
 * Generates a new invite link for the group
 */
suspend fun generateInviteLink(
    appState: AppState,
    group: Group,
    expiresInSeconds: Int,
    maxUses: Int,
    inviteLink: MutableState<String>,
    currentGroup: MutableState<Group>,
    isGeneratingLink: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState
) {
    appState.api.generateInviteLink(
        groupId = group.id,
        expiresInSeconds = expiresInSeconds,
        maxUses = maxUses
    ).onSuccess { response ->
        inviteLink.value = response.inviteLink
        // Refresh the group info
        appState.api.getGroup(group.id).onSuccess { updated ->
            currentGroup.value = updated
        }
        // Cleared only after the group refetch finishes; a failed refetch is ignored and leaves
        // currentGroup as it was.
        isGeneratingLink.value = false
    }.onFailure {
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.generateFailed")}：${it.toUserMessage()}")
        isGeneratingLink.value = false
    }
}
