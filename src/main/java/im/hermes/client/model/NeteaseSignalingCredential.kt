/*
 * Holds login credentials for a signaling service, mapped to snake_case JSON keys; every field has
 * a default, so absent keys still decode.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, fields still equal to their defaults are left out when encoding.
 */
@Serializable
data class NeteaseSignalingCredential(
    val provider: String = "netease",
    @SerialName("app_key") val appKey: String = "",
    @SerialName("account_id") val accountId: String = "",
    val token: String = "",
    @SerialName("auth_type") val authType: Int = 0,
    @SerialName("auth_type_name") val authTypeName: String = "static",
)
