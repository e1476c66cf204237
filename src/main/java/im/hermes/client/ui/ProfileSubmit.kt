/*
 * Saves the profile form by trimming its three fields, sending them to the API, and reporting the
 * outcome. On success it refreshes the current user and calls onLoggedIn. On failure it sets a
 * localized error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

suspend fun submitProfile(
    appState: AppState,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    displayName: MutableState<String>,
    bio: MutableState<String>,
    username: MutableState<String>,
    onLoggedIn: () -> Unit,
) {
    loading.value = true
    error.value = ""
    val api = appState.api
    // A blank field becomes null. For example, "  Ann " is sent as "Ann" and "   " is sent as
    // null.
    val name = displayName.value.trim().takeIf { it.isNotEmpty() }
    val bioValue = bio.value.trim().takeIf { it.isNotEmpty() }
    val usernameValue = username.value.trim().takeIf { it.isNotEmpty() }

    // On failure, "{n}" in the message is replaced by the error's message, or by an empty string
    // when the error has none.
    api.updateProfile(name, bioValue, usernameValue)
        .onSuccess { appState.refreshCurrentUser(); onLoggedIn() }
        .onFailure { error.value = I18n.get("auth.saveFailed").replace("{n}", it.message.orEmpty()) }

    // This runs after either outcome, so loading is cleared even after onLoggedIn has run.
    loading.value = false
}
