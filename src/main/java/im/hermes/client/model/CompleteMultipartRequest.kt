/*
 * Serializable request with upload id, key and parts; uploadId is encoded as upload_id.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CompleteMultipartRequest(
    @SerialName("upload_id")
    val uploadId: String,
    val key: String,
    val parts: List<MultipartPart>,
)
