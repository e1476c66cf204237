/*
 * Sends a join request for the target group with an optional message. On success it clears the
 * link and message inputs and shows a sent or already-pending notice in the error state. On
 * failure the inputs stay as they are and the error text gets the failure message.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group

private class JoinGroupRequest(
    private val appState: AppState,
    private val target: Group,
    private val message: String?,
    private val joinLinkState: MutableState<String>,
    private val joinRequestMessageState: MutableState<String>,
    private val joinErrorState: MutableState<String?>
) {
    suspend operator fun invoke() {
        appState.api.requestJoinGroup(target.id, message)
            .onSuccess {
                joinLinkState.value = ""
                joinRequestMessageState.value = ""
                joinErrorState.value = if (it.status == "already_pending")
                    I18n.get("search.joinAlreadyPending")
                else
                    I18n.get("search.joinRequestSent")
            }
            .onFailure { joinErrorState.value = I18n.get("search.joinRequestFailed").replace("{msg}", it.message.orEmpty()) }
    }
}
