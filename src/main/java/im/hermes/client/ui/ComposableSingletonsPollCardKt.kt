/*
 * Holds fixed composable lambdas for the poll-creation UI: a title, a question label, a
 * remove-option icon, add-option content and two button labels. Their text is looked up through tr
 * under poll keys. Each is an object val built once, and the RowScope ones fit Row-scoped slots
 * such as button content.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr

// Shared composable lambdas used by PollCard.
internal object ComposableSingletonsPollCardKt {
  val createPollTitle: @Composable () -> Unit = { Text(tr("poll.createTitle"), color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium) }


  val questionLabel: @Composable () -> Unit = { Text(tr("poll.questionLabel")) }


  /**
   * The translated remove text is the icon's content description, so accessibility services can
   * announce it.
   */
  val removeOptionIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, tr("poll.removeOption"), tint = MaterialTheme.colorScheme.onSurfaceVariant) }


  /**
   * The Add icon gets a null content description because the Text after it already names the
   * action. The 4 dp spacer separates the 18 dp icon from that text.
   */
  val addOptionButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.Add, null, Modifier.size(18.dp)); Spacer(Modifier.width(4.dp)); Text(tr("poll.addOption"), fontWeight = FontWeight.Medium) }


  val createButtonText: @Composable RowScope.() -> Unit = { Text(tr("poll.createButton"), fontWeight = FontWeight.SemiBold) }


  val cancelButtonText: @Composable RowScope.() -> Unit = { Text(tr("poll.cancel"), color = MaterialTheme.colorScheme.onSurfaceVariant) }

}
