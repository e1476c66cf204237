package im.hermes.client.model

import kotlinx.serialization.Serializable

/** Response listing device key bundles. */
@Serializable
data class DeviceKeyBundlesResponse(
    val devices: List<DeviceKeyBundle> = emptyList()
)
