/*
 * Bans a group member through the API and, on success, refetches the member list, reloads the ban
 * list and banned profiles through reloadBans, and shows a success snackbar; on failure it shows
 * the localized failure text joined to the error's user message.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupBan
import im.hermes.client.model.GroupMember
import im.hermes.client.model.UserProfile

internal suspend fun banMember(
    appState: AppState,
    group: Group,
    member: GroupMember,
    snackbarHostState: SnackbarHostState,
    members: MutableState<List<GroupMember>>,
    bannedUsers: MutableState<List<GroupBan>>,
    bannedProfiles: MutableState<Map<Long, UserProfile>>
) {
    val api = appState.api
    val banResult = api.banMember(group.id, member.userId)
    banResult.onSuccess {
        val membersResult = appState.api.getMembers(group.id)
        // The member list is replaced only if this refetch succeeds; if it fails, the old list,
        // still holding the banned user, stays, while bans are still reloaded and success is still
        // shown.
        membersResult.onSuccess { response ->
            members.value = response.members
        }
        reloadBans(appState, group, bannedUsers, bannedProfiles)
        snackbarHostState.showSnackbar(I18n.get("groupDetail.banSuccess"))
    }.onFailure { error ->
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.banFailed")}：${error.toUserMessage()}")
    }
}
