/*
 * Carries one user's online status and last-seen text, decoded from snake_case JSON keys.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so missing keys still decode.
 */
@Serializable
data class PresenceInfo(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("is_online") val isOnline: Boolean = false,
    @SerialName("last_seen_at") val lastSeenAt: String = ""
)
