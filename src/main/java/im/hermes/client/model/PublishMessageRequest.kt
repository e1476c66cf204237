/*
 * Carries message content to publish, with type defaulting to "text" when not given.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class PublishMessageRequest(
    val content: String,
    val type: String = "text",
)
