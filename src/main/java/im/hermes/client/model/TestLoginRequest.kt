/*
 * Serializable login request body carrying an email and device details.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TestLoginRequest(
    val email: String,
    @SerialName("device_name") val deviceName: String = "ios-test",
    val platform: String = "ios",
    @SerialName("hardware_key") val hardwareKey: String = "",
)
