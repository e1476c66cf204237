/*
 * Describes one serializable audit record: which actor did which action, to which user, and when.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys onto these properties, and targetUserId stays null when the key
 * is absent.
 */
@Serializable
data class AuditLogEntry(
    val id: Long = 0,
    @SerialName("actor_id") val actorId: Long = 0,
    @SerialName("target_user_id") val targetUserId: Long? = null,
    val action: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
