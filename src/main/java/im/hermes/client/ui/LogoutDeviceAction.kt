package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Device

internal class LogoutDeviceAction(
    private val device: Device,
    private val confirmKick: MutableState<Device?>
) : () -> Unit {
    /**
     * Only marks the device for a confirmation prompt; no logout happens here.
     */
    override fun invoke() {
        confirmKick.value = device
    }
}
