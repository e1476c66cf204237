/*
 * Draws the supplied vector as a decorative icon with no content description, tinted with the
 * theme's onSurfaceVariant color.
 */
package im.hermes.client.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

private class MediaGridPlaceholder(
  private val placeholderIcon: ImageVector,
) {
  @Composable
  public operator fun invoke(): Unit {
    Icon(
      imageVector = placeholderIcon,
      contentDescription = null,
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
