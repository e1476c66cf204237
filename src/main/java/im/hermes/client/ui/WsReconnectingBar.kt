/*
 * Collects the connected flag from appState.ws as Compose state and, while it reads false, shows a
 * full-width error-colored strip with the reconnecting text. When the flag turns true again, the
 * strip animates away. The composable keeps no state of its own, so each change of the flag drives
 * what is drawn.
 */
package im.hermes.client.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import website.sparrow.app.R

/**
 * Shows a banner while the WebSocket is not connected.
 */
@Composable
fun WsReconnectingBar(appState: AppState) {
    // collectAsState with no initial value starts from the flow's current value, so the bar is
    // already visible on the first frame if the socket is down.
    val connected by appState.ws.connected.collectAsState()
    AnimatedVisibility(visible = !connected) {
        Surface(
            color = MaterialTheme.colorScheme.errorContainer,
            modifier = Modifier.fillMaxWidth(),
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ) {
            Text(
                stringResource(R.string.ws_reconnecting),
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .fillMaxWidth(),
            )
        }
    }
}
