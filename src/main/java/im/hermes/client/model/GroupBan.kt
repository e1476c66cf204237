/*
 * Serializable record of one ban: user, banning user, optional reason and timestamp text.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode to zero ids, null reason or empty timestamp.
 */
@Serializable
data class GroupBan(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("banned_by") val bannedBy: Long = 0,
    val reason: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)
