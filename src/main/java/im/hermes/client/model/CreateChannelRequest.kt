/*
 * Serializable payload for creating a channel; only name is required, and description defaults to
 * an empty string.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateChannelRequest(
    val name: String,
    val description: String = "",
)
