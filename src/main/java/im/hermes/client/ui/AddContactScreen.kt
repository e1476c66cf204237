/*
 * Searches users as the field is typed and lists what it finds, while the Add button hands the
 * typed handle to addContactFlow. The text yields a derived handle; an effect keyed on it waits
 * for typing to pause, queries the API and replaces the list. The Add flow receives setters for
 * error and adding, plus the snackbar, to report back.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Its members fill the app bar title, the close icon and the field placeholder below.
 */
private val S = ComposableSingletonsAddContactScreen

/**
 * Add a contact: type a username (or ID). The users it finds are listed (a tap opens the profile),
 * and Add adds the one whose username matches, else the first found.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddContactScreen(state: AppState, onBack: () -> Unit, onOpenUserProfile: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var adding by remember { mutableStateOf(false) }
    var found by remember { mutableStateOf<List<UserProfile>>(emptyList()) }
    // Trimmed and stripped of one leading @, so ' @alice ' gives 'alice'. It keys the search,
    // enables Add and is what Add sends.
    val handle = input.trim().removePrefix("@")
    // A new handle cancels the running effect, so the 300 ms delay acts as a debounce: only a
    // handle left unchanged for 300 ms is searched. Edits that only add spaces or an @ keep the
    // same handle and start no new search.
    LaunchedEffect(handle) {
        delay(300)
        // The query is input.trim(), which keeps any leading @. A failed search shows an empty
        // list rather than an error, and an empty handle clears the list without a request.
        found = if (handle.isEmpty()) emptyList() else state.api.searchUsers(input.trim()).getOrElse { emptyList() }
    }
    Scaffold(
        topBar = { TopAppBar(title = S.addContactTitle, navigationIcon = { IconButton(onClick = onBack, content = S.closeIcon) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it; error = null },
                    modifier = Modifier.weight(1f),
                    placeholder = S.idPlaceholder,
                    isError = error != null,
                    supportingText = error?.let { e -> { Text(e, color = MaterialTheme.colorScheme.error) } },
                    singleLine = true,
                )
                // adding is raised before the launch, so the button disables at once and a second
                // tap cannot start another flow. The flow gets setters for error and adding, the
                // snackbar and an empty trailing callback.
                Button(
                    onClick = {
                        adding = true
                        scope.launch { addContactFlow(state, handle, { error = it }, { adding = it }, snackbar) { } }
                    },
                    enabled = handle.isNotEmpty() && !adding,
                    modifier = Modifier.padding(start = 8.dp),
                ) {
                    if (adding) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text(tr("contacts.addButton"))
                }
            }
            LazyColumn(Modifier.weight(1f)) {
                // A tap on a row opens that user's profile by id.
                items(found.size) { i ->
                    UserSearchItem(found[i], state.api.mediaClient, OpenUserProfileAction(onOpenUserProfile, found[i].id))
                    // A divider goes between rows only, never after the last one.
                    if (i < found.lastIndex) RowDivider(80)
                }
            }
        }
    }
}
