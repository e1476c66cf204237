/*
 * Holds a user's profile for kotlinx.serialization, mapping snake_case serialized keys onto
 * camelCase properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes.
 */
@Serializable
data class UserProfile(
    val id: Long = 0,
    @SerialName("display_name") val displayName: String = "",
    val username: String = "",
    val phone: String = "",
    val avatar: String = "",
    @SerialName("avatar_url") val avatarUrl: String = "",
    val bio: String = "",
    @SerialName("last_seen_at") val lastSeenAt: String = "",
    @SerialName("added_you") val addedYou: Boolean = false
)
