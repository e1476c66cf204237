package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 手机验证码校验请求参数。
 */
@Serializable
data class VerifyRequest(
    val phone: String,
    val code: String,
    @SerialName("device_name")
    val deviceName: String = "desktop-client",
    val platform: String = "desktop",
    @SerialName("hardware_key")
    val hardwareKey: String = ""
)
