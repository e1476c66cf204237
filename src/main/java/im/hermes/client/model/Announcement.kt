package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A system announcement; pinned ones are listed first. */
@Serializable
data class Announcement(
    val id: Long = 0,
    val title: String = "",
    val content: String = "",
    val pinned: Boolean = false,
    @SerialName("published_at") val publishedAt: String? = null,
)
