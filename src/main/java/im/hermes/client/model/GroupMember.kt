/*
 * Serializable member record whose SerialName annotations map snake_case JSON keys onto the
 * properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON decode to these defaults, with profile left null.
 */
@Serializable
data class GroupMember(
    @SerialName("user_id") val userId: Long = 0,
    val role: String = "member",
    @SerialName("admin_perms") val adminPerms: Int = 0,
    @SerialName("joined_at") val joinedAt: String = "",
    val profile: UserProfile? = null,
)
