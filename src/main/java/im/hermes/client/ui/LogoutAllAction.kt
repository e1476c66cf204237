package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

// Ends every session of the account; on success the local session is closed as well
internal suspend fun logoutAllAction(
    appState: AppState,
    loggingOutAll: MutableState<Boolean>,
    onLogout: () -> Unit,
    showLogoutAll: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState
) {
    loggingOutAll.value = true
    val result = appState.api.logoutAll()
    if (result.isSuccess) {
        appState.logout()
        showLogoutAll.value = false
        onLogout()
    }
    // Both outcomes close the confirmation dialog, but on failure the local session is kept and
    // the user only sees a snackbar.
    result.exceptionOrNull()?.let {
        showLogoutAll.value = false
        snackbarHostState.showSnackbar(I18n.get("devices.logoutAllFailed"))
    }
    loggingOutAll.value = false
}
