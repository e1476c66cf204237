/*
 * Holds the loaded passkeys, a busy flag, an error text and the add dialog's state in remembered
 * Compose state, and loads the list once when the section first appears and again after each
 * delete or successful registration. Deletes and registrations run in the section's coroutine
 * scope and set busy around their network calls, which disables the add button, every delete
 * button and the dialog's controls until the call ends. Registering needs an access token from the
 * app's e2ee auth slot, and without one the dialog's confirm tap does nothing.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Passkey
import im.hermes.client.network.PasskeyHandoff
import kotlinx.coroutines.launch
import im.hermes.client.ui.ComposableSingletonsPasskeySectionKt as S

/**
 * The account's passkeys: each with its name and date and a delete button; "add" asks for a name,
 * then the device's passkey provider creates the key and the server registers it.
 */
@Composable
fun PasskeySection(appState: AppState) {
    // Coroutines launched from the buttons belong to this scope and are cancelled when the section
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Starts empty, so the empty hint shows until the first load returns, and it keeps showing if
    // that load fails.
    var passkeys by remember { mutableStateOf<List<Passkey>>(emptyList()) }
    var busy by remember { mutableStateOf(false) }
    // One error text serves both the list and the add dialog, so while the dialog is open the same
    // message appears in both places.
    var error by remember { mutableStateOf<String?>(null) }
    var adding by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }

    // On success the list is replaced; on failure the old list stays and the localized failure
    // text gets the exception message, or an empty string, put in place of {n}. A later success
    // does not clear an earlier error.
    suspend fun reload() {
        appState.api.getPasskeys().onSuccess { passkeys = it }.onFailure { error = I18n.get("passkey.failed").replace("{n}", it.message.orEmpty()) }
    }
    // The Unit key makes this run once per entry into the composition, not on every recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("passkey.title"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        if (passkeys.isEmpty()) Text(tr("passkey.empty"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Each row shows at most the first ten characters of createdAt. A delete sets busy, stores
        // the raw exception message on failure, reloads whether or not the delete worked, then
        // clears busy, so only one delete can be started from the buttons at a time.
        passkeys.forEach { p ->
            ListItem(
                headlineContent = { Text(p.name) },
                supportingContent = { Text(p.createdAt.take(10)) },
                trailingContent = {
                    IconButton(
                        onClick = { scope.launch { busy = true; appState.api.deletePasskey(p.id).onFailure { error = it.message }; reload(); busy = false } },
                        enabled = !busy,
                        content = S.deletePasskeyIcon,
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
        error?.let { DialogErrorText(it) }
        // Opening the dialog clears the name and any old error first, so it never opens with stale
        // input.
        Button(
            onClick = { name = ""; error = null; adding = true },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
            shape = RoundedCornerShape(14.dp),
            content = S.addPasskeyButtonText,
        )
    }

    // While busy, neither an outside tap nor cancel can close the dialog, so the registration
    // result always has an open dialog or the list to report to.
    if (adding) {
        AlertDialog(
            onDismissRequest = { if (!busy) adding = false },
            title = S.addPasskeyDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each edit is cut to 40 characters, and the field is locked while a
                    // registration runs.
                    DialogSoftField(name, { name = it.take(40) }, tr("passkey.nameLabel"), enabled = !busy)
                    if (busy) DialogBusyBar()
                    error?.let { DialogErrorText(it) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val token = appState.e2eeAuthSlot.value.context?.accessToken ?: return@TextButton
                        scope.launch {
                            busy = true; error = null
                            // The token is read at tap time. The name is trimmed, and since
                            // confirm needs a non-blank name, the trimmed name is never empty. On
                            // success the dialog closes and the list reloads, so a failing reload
                            // puts its error under the list; on failure the dialog stays open
                            // showing the error.
                            PasskeyHandoff(appState.baseUrl).registerPasskey(token, name.trim())
                                .onSuccess { adding = false; reload() }
                                .onFailure { error = I18n.get("passkey.failed").replace("{n}", it.message.orEmpty()) }
                            // Runs after either outcome, including after the reload inside
                            // onSuccess has finished.
                            busy = false
                        }
                    },
                    enabled = !busy && name.isNotBlank(),
                    content = S.nextButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { adding = false }, enabled = !busy, content = S.cancelButtonText) },
        )
    }
}
