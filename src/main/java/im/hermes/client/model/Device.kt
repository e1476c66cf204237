package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A logged-in device of the current user. deviceId stays a string on the wire; lastActiveAt is
 * ISO-8601 and loginRegion an ISO country code.
 */
@Serializable
data class Device(
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("device_name") val deviceName: String = "",
    @SerialName("device_type") val deviceType: String = "",
    val platform: String = "",
    @SerialName("app_version") val appVersion: String = "",
    @SerialName("login_method") val loginMethod: String = "",
    @SerialName("login_region") val loginRegion: String = "",
    @SerialName("last_active_at") val lastActiveAt: String = "",
)
