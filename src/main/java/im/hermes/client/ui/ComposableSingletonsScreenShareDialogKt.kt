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
  internal val `lambda$169839141`: @Composable RowScope.() -> Unit = {
    Text(text = tr("screenShare.startButton"))
  }

  // Label of the cancel text button.
  internal val `lambda$590636662`: @Composable RowScope.() -> Unit = {
    Text(text = tr("screenShare.cancelButton"))
  }

  // Dialog title.
  internal val `lambda$_1592299375`: @Composable () -> Unit = {
    Text(text = tr("screenShare.dialogTitle"))
  }

  /**
   * Monitor icon. Its null content description makes it decorative, so screen readers skip it and
   * any label must come from nearby text.
   */
  internal val `lambda$_1748420995`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Monitor, contentDescription = null)
  }

  /**
   * Web icon, also decorative with a null content description.
   */
  internal val `lambda$_453528026`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Web, contentDescription = null)
  }

  /**
   * Drop-down arrow icon, also decorative and not announced by screen readers.
   */
  internal val `lambda$_185313111`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
  }
}
