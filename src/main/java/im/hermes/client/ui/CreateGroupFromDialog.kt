/*
 * Creates a group from the dialog's trimmed name and description. On success it reloads the
 * groups, closes the dialog, clears the busy flag and announces the new name. On failure it keeps
 * the dialog open, shows the error message or a localized fallback, and clears the busy flag.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

private suspend fun createGroupFromDialog(
    appState: AppState,
    createName: MutableState<String>,
    createDescription: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    showCreateDialog: MutableState<Boolean>,
    isCreating: MutableState<Boolean>,
    createError: MutableState<String>
) {
    appState.api.createGroup(createName.value.trim(), createDescription.value.trim())
        .onSuccess { group ->
            appState.loadGroups()
            showCreateDialog.value = false
            isCreating.value = false
            // The flags are reset first because showSnackbar suspends until the snackbar is
            // dismissed, so the dialog closes right away.
            snackbarHostState.showSnackbar(
                I18n["groups.createdSnackbar"].replace("{n}", group.name)
            )
        }
        .onFailure { e ->
            createError.value = e.message ?: I18n["groups.createFailed"]
            isCreating.value = false
        }
}
