package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A blocked-user list entry. */
@Serializable
data class BlockEntry(
    @SerialName("user_id") val userId: String = "",
    @SerialName("blocked_user_id") val blockedUserId: String = "",
    @SerialName("created_at") val createdAt: String = ""
)
