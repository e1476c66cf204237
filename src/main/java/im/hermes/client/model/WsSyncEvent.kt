/*
 * Decodes one sync event from JSON, mapping the conversation_id key; the defaults let absent keys
 * decode as empty or zero.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WsSyncEvent(
    val type: String = "",
    @SerialName("conversation_id") val conversationId: String = "",
    val seq: Long = 0,
    val payload: WsSyncEventPayload? = null,
)
