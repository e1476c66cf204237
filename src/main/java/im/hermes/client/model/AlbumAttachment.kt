package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One photo of an album message; an album's content is a JSON list of these. */
@Serializable
data class AlbumAttachment(
    @SerialName("media_key") val mediaKey: String = "",
    @SerialName("thumbnail_key") val thumbnailKey: String = "",
    val width: Int = 0,
    val height: Int = 0,
    @SerialName("file_size") val fileSize: Long = 0,
)
