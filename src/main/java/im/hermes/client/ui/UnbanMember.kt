/*
 * Unbans a user through the API and, on success, removes that user from the local ban list rather
 * than refetching it, then shows a snackbar; on failure it shows the localized failure text with
 * the error's message.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.GroupBan

internal suspend fun unbanMember(
    appState: AppState,
    group: Group,
    userId: Long,
    snackbarHostState: SnackbarHostState,
    bannedUsers: MutableState<List<GroupBan>>
) {
    val api = appState.api
    val result = api.unbanMember(group.id, userId)
    result.onSuccess {
        // Every entry with this userId is dropped, duplicates included; other entries keep their
        // order.
        bannedUsers.value = bannedUsers.value.filter { it.userId != userId }
        snackbarHostState.showSnackbar(I18n.get("groupDetail.unbanSuccess"))
    }.onFailure { error ->
        snackbarHostState.showSnackbar("${I18n.get("groupDetail.unbanFailed")}：${error.toUserMessage()}")
    }
}
