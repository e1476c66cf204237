package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contact card (联系人名片).
 */
@Serializable
data class ContactCard(
    @SerialName("user_id")
    val userId: Long = 0,
    @SerialName("display_name")
    val displayName: String = "",
    val username: String = "",
    @SerialName("avatar_key")
    val avatarKey: String = ""
)
