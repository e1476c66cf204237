/*
 * Unblocks a user in two ways, and both reload the block list after success. The class toggles a
 * progress flag around the call. The function reports success or failure in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal class UnblockUserAction(
    private val appState: AppState,
    private val otherUserId: Long,
    private val unblockingState: MutableState<Boolean>,
) {
    suspend fun run() {
        unblockingState.value = true
        val result = appState.api.unblockUser(otherUserId)
        // The block list is reloaded only on success, but the flag below resets either way.
        if (result.isSuccess) appState.loadBlockList()
        unblockingState.value = false
    }
}

/** Unblock a user then refresh block list. */
suspend fun unblockUserAction(appState: AppState, userId: Long, snackbarHostState: SnackbarHostState) {
    // On failure, the error message replaces {n} in the localized text.
    appState.api.unblockUser(userId).onSuccess {
        appState.loadBlockList()
        snackbarHostState.showSnackbar(I18n.get("userProfile.unblockSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(I18n.get("userProfile.unblockFailed").replace("{n}", e.toUserMessage()))
    }
}
