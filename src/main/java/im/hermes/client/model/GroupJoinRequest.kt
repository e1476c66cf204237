/*
 * Holds one group join request, mapping snake_case JSON keys to camelCase properties through
 * kotlinx.serialization.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let JSON that omits any key still decode, giving zero, null or an empty string.
 */
@Serializable
data class GroupJoinRequest(
    val id: Long = 0,
    @SerialName("group_id") val groupId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    val status: Int = 0,
    val message: String? = null,
    @SerialName("handled_by") val handledBy: Long? = null,
    @SerialName("handled_at") val handledAt: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)
