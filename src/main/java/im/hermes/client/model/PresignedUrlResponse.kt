/*
 * Wraps the single url field of a JSON response, empty when absent.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlResponse(
    val url: String = ""
)
