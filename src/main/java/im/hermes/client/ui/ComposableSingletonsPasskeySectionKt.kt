/*
 * Holds fixed composable lambdas for the passkey screen: a delete icon, a dialog title and three
 * button labels. Each one reads its text through tr with a passkey key. Because they are object
 * vals, each lambda is created once when the object loads, and the same instance is returned on
 * every access.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr

// Shared composable lambdas used by PasskeySection.
internal object ComposableSingletonsPasskeySectionKt {
  /**
   * The translated text becomes the icon's content description, so accessibility services can read
   * it. The tint uses the theme's error colour.
   */
  val deletePasskeyIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, tr("passkey.deleteButton"), Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error) }


  val addPasskeyDialogTitle: @Composable () -> Unit = { Text(tr("passkey.addDialogTitle"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }


  /**
   * The RowScope receiver lets this label and the two below be passed to slots that take
   * Row-scoped content, such as Material3 button content.
   */
  val addPasskeyButtonText: @Composable RowScope.() -> Unit = { Text(tr("passkey.addButton"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium) }


  val nextButtonText: @Composable RowScope.() -> Unit = { Text(tr("passkey.nextButton"), fontWeight = FontWeight.SemiBold) }


  val cancelButtonText: @Composable RowScope.() -> Unit = { Text(tr("passkey.cancelButton")) }

}
