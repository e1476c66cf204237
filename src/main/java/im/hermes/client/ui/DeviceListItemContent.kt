package im.hermes.client.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import im.hermes.client.model.Device

internal class DeviceListItemContent(
    private val device: Device,
    private val isCurrent: Boolean,
    private val busy: Boolean,
    private val confirmKick: MutableState<Device?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        // The transparent container lets the row show whatever background surrounds it instead of
        // the list item's default color.
        ListItem(
            headlineContent = DeviceNameContent(device),
            supportingContent = DeviceDetailsContent(device),
            leadingContent = PlatformIconContent(device),
            trailingContent = DeviceActionsContent(
                isCurrent = isCurrent,
                busy = busy,
                device = device,
                confirmKick = confirmKick
            ),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
    }
}
