/*
 * Unblocks a user when invoked as a callback: it launches a coroutine that calls the API, reloads
 * the block list on success and shows a snackbar naming the profile or giving the error message.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UnblockContactAction(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val blockedId: Long,
    private val snackbarHostState: SnackbarHostState,
    private val profile: UserProfile
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val result = appState.api.unblockUser(blockedId)
            if (result.isSuccess) {
                // The block list reloads first, so it refreshes without waiting for the snackbar
                // to close.
                appState.loadBlockList()
                snackbarHostState.showSnackbar(
                    I18n.get("contacts.unblockedNamed").replace("{n}", profile.displayName)
                )
            } else {
                // A failed result that holds no exception shows no snackbar.
                result.exceptionOrNull()?.let {
                    snackbarHostState.showSnackbar(
                        I18n.get("contacts.unblockFailed").replace("{n}", it.toUserMessage())
                    )
                }
            }
        }
    }
}
