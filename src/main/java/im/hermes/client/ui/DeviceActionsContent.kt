/*
 * Renders the trailing slot of a device row: a primary-colored label for the current device,
 * otherwise a logout button whose click only records that device in the shared confirmKick state.
 */
package im.hermes.client.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import im.hermes.client.i18n.tr
import im.hermes.client.model.Device

internal class DeviceActionsContent(
    private val isCurrent: Boolean,
    private val busy: Boolean,
    private val device: Device,
    private val confirmKick: MutableState<Device?>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        if (isCurrent) {
            Text(
                tr("devices.currentDevice"),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        } else {
            // While busy, the button is disabled and its label changes, and the click handler is
            // remembered per device so recomposition reuses it.
            TextButton(
                enabled = !busy,
                onClick = remember(device) { LogoutDeviceAction(device, confirmKick) },
                content = LogoutButtonLabel(busy)
            )
        }
    }
}
