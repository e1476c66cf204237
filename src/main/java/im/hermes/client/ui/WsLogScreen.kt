/*
 * Shows the websocket log as a scrolling monospace list and lets the user copy it, clear it, and
 * send raw messages over the socket. Log lines come from the AppState log flow, are passed through
 * redactBackendLocation, and are then both shown and copied in that form. The bottom bar's preset
 * buttons only fill the text field. The send button wraps the text into an envelope, sends it, and
 * then appends it to the same log with an "[OUT] " prefix. The list colours each line by that
 * prefix and scrolls to the end whenever the line count changes.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

/**
 * Compact text button used for the preset messages. Its click handler only fills the input field
 * and never sends anything itself.
 */
@Composable
private fun SendQuickButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, style = MaterialTheme.typography.bodySmall) }
}
// Input that is not already a JSON object is sent as the payload of an envelope of the given type.
private fun wrapToEnvelope(input: String, defaultType: String = "heartbeat"): String {
    val s = input.trim()
    // Only the first character is checked, so any text starting with a brace is passed through
    // unchanged, whether or not it parses.
    if (s.startsWith("{")) return s
    // JsonPrimitive renders the text as a quoted and escaped JSON string. For example, hello
    // becomes {"type":"heartbeat","payload":"hello"}, and an inner quote becomes \".
    return """{"type":"$defaultType","payload":${JsonPrimitive(s)}}"""
}
/**
 * Collects the log and the connection flag from AppState, so it recomposes whenever either one
 * changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WsLogScreen(appState: AppState) {
    val wsLog by appState.wsLog.collectAsState()
    // Keyed on the log list, so redaction runs again only when a new list is emitted. The copy
    // action uses this list too, so the clipboard gets the redacted lines.
    val list = remember(wsLog) { wsLog.map { it.redactBackendLocation() } }
    val connected by appState.ws.connected.collectAsState()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var sendInput by remember { mutableStateOf("") }

    // Runs again each time the line count changes. With 5 lines it scrolls to index 4. After a
    // clear the count is zero, and the guard skips the scroll. If the contents change but the
    // count stays the same, it does not scroll.
    LaunchedEffect(list.size) {
        if (list.isNotEmpty()) listState.animateScrollToItem(list.size - 1)
    }

    val clipboardManager = LocalClipboardManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    // The copy action fills the {n} placeholder with the number of redacted lines it put on the
    // clipboard.
    Scaffold(
        topBar = {
            TopAppBar(
            title = ComposableSingletonsWsLogScreen.wsLogTitle,
            actions = {
                Text(
                    if (connected) tr("wsLog.connected") else tr("wsLog.disconnected"),
                    modifier = Modifier.padding(end = 8.dp),
                    color = if (connected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )
                IconButton(onClick = {
                    clipboardManager.setText(AnnotatedString(list.joinToString("\n")))
                    scope.launch { snackbarHostState.showSnackbar(I18n.get("wsLog.copiedLines").replace("{n}", list.size.toString())) }
                }, content = ComposableSingletonsWsLogScreen.copyAllIcon)
                IconButton(onClick = {
                    appState.clearWsLog()
                    scope.launch { snackbarHostState.showSnackbar(I18n.get("wsLog.cleared")) }
                }, content = ComposableSingletonsWsLogScreen.clearLogIcon)
            }
        ) },
        bottomBar = {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // This preset is already a JSON object, so wrapToEnvelope passes it through
                // unchanged.
                SendQuickButton("heartbeat") { sendInput = """{"type":"heartbeat"}""" }
                SendQuickButton("typing") { sendInput = """{"type":"typing_start","payload":{"conversation_id":1}}""" }
                // Asks for a sync starting from global sequence 0.
                SendQuickButton("sync") { sendInput = """{"type":"sync_request","payload":{"last_global_seq":0}}""" }
            }
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = sendInput,
                    onValueChange = { sendInput = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("type / JSON / 纯文本") },
                    singleLine = true
                )
                Spacer(Modifier.width(8.dp))
                // The button is enabled only while the connected flow reports true.
                Button(
                    onClick = {
                        scope.launch {
                            val raw = sendInput.trim()
                            // Blank or whitespace-only input does nothing: nothing is sent or
                            // logged, and the field is left as it is.
                            if (raw.isEmpty()) return@launch
                            val toSend = wrapToEnvelope(raw)
                            // The default type is only used for non-object text, so plain text
                            // goes out as a heartbeat carrying that text as its payload.
                            appState.ws.sendRaw(toSend)
                            // The message is logged only after sendRaw returns. If it throws, the
                            // coroutine ends here, so nothing is logged and the input is kept.
                            appState.appendWsLog("[OUT] " + toSend)
                            sendInput = ""
                        }
                    },
                    enabled = connected,
                    content = ComposableSingletonsWsLogScreen.sendButtonText,
                )
            }
        }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(8.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // No item key is given, so rows are identified by their position in the list.
            items(list) { line ->
                val style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                // The prefixes match the "[OUT] " tag added above and the "[IN]" tag on received
                // lines. Any other line uses the neutral colour.
                val color = when {
                    line.startsWith("[IN]") -> MaterialTheme.colorScheme.primary
                    line.startsWith("[OUT]") -> MaterialTheme.colorScheme.tertiary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(line, color = color, style = style)
            }
        }
    }
}
