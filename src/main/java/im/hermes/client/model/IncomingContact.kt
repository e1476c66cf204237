package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** User who has added me to their contacts */
@Serializable
data class IncomingContact(
    @SerialName("user_id")
    val userId: Long = 0L,
    @SerialName("added_at")
    val addedAt: String = "",
    val profile: UserProfile? = null,
)
