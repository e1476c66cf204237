/*
 * Sends the trimmed invite link and turns the server's status string into UI outcomes. "joined"
 * reloads the groups, while "pending" and "already_pending" only close the dialog with a notice.
 * Any other status keeps the dialog open with an error, and every path clears the joining flag.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

private suspend fun joinGroupByInviteLink(
    appState: AppState,
    joinInviteLink: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    showJoinDialog: MutableState<Boolean>,
    joinError: MutableState<String>,
    isJoining: MutableState<Boolean>
) {
    appState.api.joinByInviteLink(joinInviteLink.value.trim())
        .onSuccess { result ->
            when (result.status) {
                "joined" -> {
                    appState.loadGroups()
                    showJoinDialog.value = false
                    // A joined result may carry no group, in which case {n} is replaced with an
                    // empty name.
                    val name = result.group?.name ?: ""
                    snackbarHostState.showSnackbar(
                        I18n["groups.joinedSnackbar"].replace("{n}", name)
                    )
                }
                "pending" -> {
                    showJoinDialog.value = false
                    snackbarHostState.showSnackbar(I18n["groups.joinPending"])
                }
                "already_pending" -> {
                    showJoinDialog.value = false
                    snackbarHostState.showSnackbar(I18n["groups.joinAlreadyPending"])
                }
                else -> {
                    joinError.value = I18n["groups.unknownStatus"].replace("{n}", result.status)
                }
            }
            // On the snackbar branches this runs only after dismissal, since showSnackbar suspends
            // until then. The unknown-status branch gets here at once.
            isJoining.value = false
        }
        .onFailure { e ->
            joinError.value = e.message ?: I18n["groups.joinFailed"]
            isJoining.value = false
        }
}
