/*
 * Same shape as the contacts response but for conversations; absent JSON fields decode to an empty
 * list and false.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationsResponse(
    val conversations: List<Conversation> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
