/*
 * Saves edited profile text via the API under a loading flag; success refreshes the current user
 * and clears editingField, while failure shows an error and leaves editing open.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

internal suspend fun saveProfile(
    appState: AppState,
    editLoading: MutableState<Boolean>,
    editError: MutableState<String?>,
    editDisplayName: MutableState<String>,
    editBio: MutableState<String>,
    editUsername: MutableState<String>,
    editingField: MutableState<ProfileField?>
) {
    // Reset in each branch below rather than after the call.
    editLoading.value = true
    editError.value = null
    val api = appState.api
    api.updateProfile(
        displayName = editDisplayName.value.ifBlank { null },
        bio = editBio.value.ifBlank { null },
        username = editUsername.value
    )
        .onSuccess {
            appState.refreshCurrentUser()
            editingField.value = null
            editLoading.value = false
        }
        .onFailure { error ->
            editError.value = error.message ?: I18n.get("profile.updateFailed")
            editLoading.value = false
        }
}
