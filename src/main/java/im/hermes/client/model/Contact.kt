package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contact (联系人).
 */
@Serializable
data class Contact(
    val id: Long = 0,
    @SerialName("user_id")
    val userId: Long = 0,
    @SerialName("contact_id")
    val contactId: Long = 0,
    val alias: String = "",
    @SerialName("is_favorite")
    val isFavorite: Boolean = false,
    val profile: UserProfile? = null
)
