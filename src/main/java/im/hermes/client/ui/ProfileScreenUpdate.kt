/*
 * Saves profile edits held in dialog state and marks loading while the request runs; success
 * refreshes the current user and closes the dialog, and failure stores the error message or a
 * localized fallback.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

suspend fun submitProfileEdit(
    appState: AppState,
    editLoading: MutableState<Boolean>,
    editError: MutableState<String?>,
    editDisplayName: MutableState<String>,
    editBio: MutableState<String>,
    editUsername: MutableState<String>,
    showEditDialog: MutableState<Boolean>
) {
    editLoading.value = true
    editError.value = null
    // A blank display name or bio is sent as null, but the username is always sent as typed.
    appState.api.updateProfile(
        displayName = editDisplayName.value.takeIf { it.isNotBlank() },
        bio = editBio.value.takeIf { it.isNotBlank() },
        username = editUsername.value
    ).onSuccess {
        appState.refreshCurrentUser()
        showEditDialog.value = false
        editLoading.value = false
    }.onFailure { e ->
        editError.value = e.message ?: I18n.get("profile.updateFailed")
        editLoading.value = false
    }
}
