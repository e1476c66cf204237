package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/** What the camera screens show instead of the viewfinder when the camera can't be opened. */
@Composable
internal fun CameraSetupErrorBox(message: String, onDismiss: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black).padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(message, color = Color.White, textAlign = TextAlign.Center)
            Button(onClick = onDismiss) { Text(tr("common.close")) }
        }
    }
}

/** Retake, close and send under a captured photo or a recorded clip; all but close wait while [sending]. */
@Composable
internal fun RecordPreviewButtons(
    sending: Boolean,
    onRetake: () -> Unit,
    onDismiss: () -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    retakeLabel: String,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = onRetake, enabled = !sending) { Text(retakeLabel) }
        TextButton(onClick = onDismiss) { Text(tr("common.close")) }
        Button(onClick = onSend, enabled = canSend && !sending) { Text(tr("chat.send")) }
    }
}
