/*
 * Provides a circular 44dp tap target that centers a 24dp icon tinted with the theme's onSurface
 * color and dims the icon when disabled.
 */
package im.hermes.client.ui.theme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun PillIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val cs = MaterialTheme.colorScheme
    // clip comes before clickable so the press ripple is drawn inside the circle rather than the
    // square bounds; with enabled false, clicks are ignored.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The disabled state shows only through the tint, alpha 0.4 instead of 1; size and shape
        // stay the same.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = cs.onSurface.copy(alpha = if (enabled) 1f else 0.4f),
        )
    }
}
