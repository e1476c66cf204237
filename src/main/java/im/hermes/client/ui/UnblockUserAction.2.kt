package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Unblock a user then refresh block list. */
suspend fun unblockUserAction(appState: AppState, userId: Long, snackbarHostState: SnackbarHostState) {
    appState.api.unblockUser(userId).onSuccess {
        // The block list is reloaded only once the server confirms the unblock, before the
        // confirmation snackbar appears.
        appState.loadBlockList()
        snackbarHostState.showSnackbar(I18n.get("userProfile.unblockSuccess"))
    }.onFailure { e ->
        snackbarHostState.showSnackbar(I18n.get("userProfile.unblockFailed").replace("{n}", e.toUserMessage()))
    }
}
