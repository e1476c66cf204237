package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Key bundle of a single device.
 */
@Serializable
data class DeviceKeyBundle(
    @SerialName("device_id") val deviceId: String = "0",
    @SerialName("identity_key") val identityKey: E2EEIdentityKey? = null,
    @SerialName("signed_pre_key") val signedPreKey: E2EESignedPreKey? = null,
    @SerialName("one_time_key") val oneTimeKey: E2EEOneTimeKey? = null
)
