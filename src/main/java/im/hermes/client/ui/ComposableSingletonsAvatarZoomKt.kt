/*
 * Supplies reusable composable pieces for the avatar zoom view: a 28 dp spinner for loading, and
 * 20 dp close and download icons, all in the theme's primary color. Each is stored once as a
 * property, so the same lambda instance is passed on every use.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr

internal object ComposableSingletonsAvatarZoomKt {
  internal val loadingSpinner: @Composable () -> Unit = { CircularProgressIndicator(modifier = Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp) }

  /**
   * Unlike the decorative icons elsewhere, these icons carry translated content descriptions, so
   * screen readers can announce the close and download actions.
   */
  internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = tr("common.close"), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary) }

  internal val downloadIcon: @Composable () -> Unit = { Icon(Icons.Filled.Download, contentDescription = tr("chat.download"), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary) }
}
