/*
 * Decodes upload_id and key from JSON; either one becomes an empty string when absent.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MultipartInitResponse(
    @SerialName("upload_id") val uploadId: String = "",
    val key: String = "",
)
