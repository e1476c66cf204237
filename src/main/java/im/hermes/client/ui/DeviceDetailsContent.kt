package im.hermes.client.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import im.hermes.client.model.Device

internal class DeviceDetailsContent(
    private val device: Device
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Blank parts are skipped, except the platform which falls back to a dash
        val details = buildList {
            add(device.platform.ifBlank { "—" })
            device.loginRegion
                .takeIf(String::isNotBlank)
                ?.also { add(regionLabel(it)) }
            formatLastActive(device.lastActiveAt)
                .takeIf(String::isNotBlank)
                ?.also { add(it) }
            device.appVersion
                .takeIf(String::isNotBlank)
                ?.also { add("v$it") }
            device.loginMethod.takeIf(String::isNotBlank)?.also {
                add(loginMethodLabel(it))
            }
        }
        // Parts keep the order platform, region, last active, version, login method, so platform
        // "Android" and version "3.1" with the rest blank give "Android · v3.1".
        Text(details.joinToString(" · "))
    }
}
