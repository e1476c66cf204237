/*
 * Keeps the fixed parts of a device settings screen as top-level composable lambdas: a title, a
 * back arrow, a dropdown arrow, a system-default label, two check marks and an empty-list message.
 * Each lambda is created once, so screens can pass the same instance into their slots. Every
 * visible string comes from tr with a deviceSettings key.
 */
package im.hermes.client.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.i18n.tr

internal val deviceSettingsTitle: @Composable () -> Unit = {
  Text(text = tr("deviceSettings.title"))
}

internal val deviceSettingsBack: @Composable () -> Unit = {
  Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = tr("deviceSettings.back"),
  )
}

/**
 * A null content description makes accessibility services skip this arrow.
 */
internal val deviceSettingsArrowDown: @Composable () -> Unit = {
  Icon(
      imageVector = Icons.Filled.ArrowDropDown,
      contentDescription = null,
  )
}

internal val deviceSettingsSystemDefault: @Composable () -> Unit = {
  Text(text = tr("deviceSettings.systemDefault"))
}

internal val deviceSettingsPrimaryCheck: @Composable () -> Unit = {
  Text("✓", color = MaterialTheme.colorScheme.primary)
}

/**
 * The muted onSurfaceVariant color is used here instead of the default content color.
 */
internal val deviceSettingsNoDevices: @Composable () -> Unit = {
  Text(
      text = tr("deviceSettings.noDevices"),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
}

internal val deviceSettingsCheckLine: @Composable () -> Unit = {
  Text("✓", color = MaterialTheme.colorScheme.primary)
}
