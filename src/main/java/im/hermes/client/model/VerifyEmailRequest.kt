package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 邮箱验证码验证请求参数。
 */
@Serializable
data class VerifyEmailRequest(
    val email: String,
    val code: String,
    @SerialName("device_name")
    val deviceName: String = "desktop-client",
    val platform: String = "desktop",
    @SerialName("hardware_key")
    val hardwareKey: String = ""
)
