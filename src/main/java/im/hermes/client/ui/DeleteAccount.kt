/*
 * Deletes the account via AppState under a busy flag; success closes the dialog and logs out,
 * while failure records a user message and also closes it.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

internal suspend fun deleteAccount(
    appState: AppState,
    deletingAccount: MutableState<Boolean>,
    deleteAccountError: MutableState<String?>,
    onLogout: () -> Unit,
    showDeleteAccountDialog: MutableState<Boolean>
) {
    deletingAccount.value = true
    deleteAccountError.value = null
    appState.deleteAccount()
        .onSuccess {
            showDeleteAccountDialog.value = false
            onLogout()
        }
        .onFailure { error ->
            deleteAccountError.value = error.toUserMessage()
            showDeleteAccountDialog.value = false
        }
    // Reached after either branch, so the flag drops in both outcomes.
    deletingAccount.value = false
}
