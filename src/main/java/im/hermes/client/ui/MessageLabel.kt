/*
 * Renders a message as a small muted label: its content alone, in the theme's onSurfaceVariant
 * color and labelMedium style, padded 12dp sideways and 6dp vertically.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.hermes.client.model.Message

@Composable
internal fun MessageLabel(msg: Message) {
    Text(
        text = msg.content,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}
