/*
 * Joins a group through an invite link and writes the result into the shared join screen states. A
 * pending reply clears the link and shows a notice. A joined reply reloads groups and
 * conversations, resets every join state and opens the target group's detail. Any failure puts its
 * message into the error text.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

private class JoinByInviteLinkAction(
    private val appState: AppState,
    private val link: String,
    private val target: Group,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val joinTargetGroupState: MutableState<Group?>,
    private val joinLinkState: MutableState<String>,
    private val joinRequestMessageState: MutableState<String>,
    private val joinErrorState: MutableState<String?>
) {
    suspend operator fun invoke() {
        appState.api.joinByInviteLink(link)
            .onSuccess {
                // Any status other than the three named ones becomes an error that includes the
                // raw status.
                when (it.status) {
                    "pending", "already_pending" -> {
                        joinLinkState.value = ""
                        // The error state also carries these notices, so a pending request shows
                        // its message there.
                        joinErrorState.value = if (it.status == "already_pending")
                            I18n.get("search.joinAlreadyPending")
                        else
                            I18n.get("search.joinRequestSent")
                    }
                    "joined" -> {
                        appState.loadGroups()
                        appState.loadConversations()
                        // The group that opens is a copy of the constructor's target, not data
                        // from the server reply.
                        val joinedGroup = target.copy()
                        joinTargetGroupState.value = null
                        joinLinkState.value = ""
                        joinRequestMessageState.value = ""
                        joinErrorState.value = null
                        onOpenGroupDetail(joinedGroup)
                    }
                    else -> joinErrorState.value = I18n.get("search.joinFailedUnknownStatus")
                        .replace("{status}", it.status)
                }
            }
            .onFailure { joinErrorState.value = I18n.get("search.joinFailed").replace("{msg}", it.message.orEmpty()) }
    }
}
