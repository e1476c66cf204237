package im.hermes.client.ui

import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import im.hermes.client.i18n.tr
import im.hermes.client.model.Device

/** One signed-in device: name, details and platform icon; "this device", or a sign-out button. */
@Composable
internal fun DeviceCard(d: Device, isCurrent: Boolean, isBusy: Boolean, onClickKick: () -> Unit) {
    ListItem(
        headlineContent = DeviceNameContent(d),
        supportingContent = DeviceDetailsContent(d),
        leadingContent = PlatformIconContent(d),
        trailingContent = {
            if (isCurrent) {
                Text(tr("devices.currentDevice"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            } else {
                TextButton(onClick = onClickKick, enabled = !isBusy, content = LogoutButtonLabel(isBusy))
            }
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
