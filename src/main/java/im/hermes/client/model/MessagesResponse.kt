/*
 * Decodes one page of messages and its has_more flag from JSON.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode to an empty list and false.
 */
@Serializable
data class MessagesResponse(
    val messages: List<Message> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
