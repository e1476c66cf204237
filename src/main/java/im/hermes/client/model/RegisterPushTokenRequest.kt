/*
 * Push token registration request with its platform; app_version and region are optional fields
 * with defaults.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterPushTokenRequest(
    val token: String,
    val platform: String,
    @SerialName("app_version")
    val appVersion: String = "",
    val region: String = "",
)
