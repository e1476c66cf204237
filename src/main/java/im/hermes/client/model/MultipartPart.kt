package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One part of a multipart upload, identified by its number and ETag.
 */
@Serializable
data class MultipartPart(
    @SerialName("part_number") val partNumber: Int,
    val etag: String,
)
