/*
 * Shows an editable server address and saves it into the app state. The field edits a local copy
 * seeded from state.baseUrl, and nothing is written until Save is pressed. The button then stores
 * the text through setBaseUrl and calls onDone once that returns.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch

/** The server page: the address the app talks to, saved with the session store. */
@Composable
fun ConfigScreen(state: AppState, onDone: () -> Unit) {
    // remember without keys reads state.baseUrl only on the first composition, so later changes to
    // it do not reset text the user is typing.
    var url by remember { mutableStateOf(state.baseUrl) }
    // This scope is cancelled when the screen leaves the composition, and any save still running
    // is cancelled with it.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(tr("config.title"), style = MaterialTheme.typography.headlineSmall)
        Text(tr("config.hint"), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            label = { Text(tr("config.serverUrl")) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = { scope.launch { state.setBaseUrl(url); onDone() } },
            enabled = url.trim().startsWith("http://") || url.trim().startsWith("https://"),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(tr("common.save")) }
    }
}
