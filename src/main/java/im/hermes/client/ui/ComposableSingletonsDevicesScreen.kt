/*
 * Keeps the fixed parts of a devices screen as top-level composable lambdas: a bold title, a back
 * arrow, logout and logout-all labels, cancel labels, and dialog titles and messages. Lambdas
 * typed RowScope.() -> Unit match the content slot of Material3 buttons. Plain () -> Unit lambdas
 * match title and text slots. All strings come from tr with a devices key.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

internal val devicesTitle: @Composable () -> Unit = {
  Text(text = tr("devices.title"), fontWeight = FontWeight.SemiBold)
}

internal val devicesBack: @Composable () -> Unit = {
  Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = tr("devices.back"),
  )
}

internal val devicesLogoutAllButton: @Composable RowScope.() -> Unit = {
  Text(text = tr("devices.logoutAll"))
}

internal val devicesLogoutAllConfirmButton: @Composable RowScope.() -> Unit = {
  Text(text = tr("devices.logoutAllConfirmBtn"))
}

internal val devicesCancelButton: @Composable RowScope.() -> Unit = {
  Text(text = tr("devices.cancel"))
}

internal val devicesLogoutAllTitle: @Composable () -> Unit = {
  Text(text = tr("devices.logoutAllTitle"))
}

internal val devicesLogoutAllConfirm: @Composable () -> Unit = {
  Text(text = tr("devices.logoutAllConfirm"))
}

/**
 * The theme's error color sets this label apart from the other buttons, which use the default
 * color.
 */
internal val devicesLogoutButton: @Composable RowScope.() -> Unit = {
  Text(
      text = tr("devices.logout"),
      color = MaterialTheme.colorScheme.error,
  )
}

/**
 * Shows the same devices.cancel text as devicesCancelButton, but as a separate lambda instance.
 */
internal val devicesDialogCancelButton: @Composable RowScope.() -> Unit = {
  Text(text = tr("devices.cancel"))
}

internal val devicesLogoutDialogTitle: @Composable () -> Unit = {
  Text(text = tr("devices.logoutDialogTitle"))
}
