package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What an upload returns: the stored object's key (and its thumbnail's, for images and videos)
 * with the size and dimensions the server saw.
 */
@Serializable
data class MediaUploadResult(
    val key: String = "",
    val url: String = "",
    @SerialName("thumbnail_key") val thumbnailKey: String = "",
    val width: Int = 0,
    val height: Int = 0,
    @SerialName("file_size") val fileSize: Long = 0,
    @SerialName("file_name") val fileName: String = "",
)
