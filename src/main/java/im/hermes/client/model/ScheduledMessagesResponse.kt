/*
 * Decodes a scheduled-messages payload; an absent messages field yields an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class ScheduledMessagesResponse(
    val messages: List<ScheduledMessageItem> = emptyList()
)
