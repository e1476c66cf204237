package im.hermes.client.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr
import im.hermes.client.model.Device

internal class DeviceNameContent(
    private val device: Device
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // A blank or whitespace-only name shows the localized unnamed-device label instead.
        Text(
            device.deviceName.ifBlank { tr("devices.unnamedDevice") },
            fontWeight = FontWeight.SemiBold
        )
    }
}
