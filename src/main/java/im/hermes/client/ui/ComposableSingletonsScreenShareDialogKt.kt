/*
 * Holds the screen share dialog's fixed labels, title and icons as composable lambdas created once
 * in an object, so callers reuse the same instances instead of building new lambdas on each
 * composition. Texts are looked up through tr by key when composed, and the three icons carry no
 * content description.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

// Shared, non-capturing composable lambdas of the screen share dialog.
internal object ComposableSingletonsScreenShareDialogKt {
  // Label of the start button.
  internal val startButtonText: @Composable RowScope.() -> Unit = {
    Text(text = tr("screenShare.startButton"))
  }

  // Label of the cancel text button.
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = tr("screenShare.cancelButton"))
  }

  // Dialog title.
  internal val dialogTitle: @Composable () -> Unit = {
    Text(text = tr("screenShare.dialogTitle"))
  }

  /**
   * A null contentDescription keeps accessibility services from announcing this icon.
   */
  internal val monitorIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Monitor, contentDescription = null)
  }

  /**
   * Same decorative treatment as monitorIcon, with the web glyph.
   */
  internal val webIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Web, contentDescription = null)
  }

  /**
   * Drop-down arrow glyph, also silent to accessibility services.
   */
  internal val dropDownArrowIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
  }
}
