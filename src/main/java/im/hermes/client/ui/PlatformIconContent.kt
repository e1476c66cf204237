package im.hermes.client.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import im.hermes.client.model.Device

internal class PlatformIconContent(
    private val device: Device
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // A null contentDescription makes accessibility services treat the icon as decorative and
        // skip it.
        Icon(
            platformIcon(device.platform),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
