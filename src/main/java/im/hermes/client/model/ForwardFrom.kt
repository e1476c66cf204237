/*
 * Serializable origin of a forwarded message: conversation, sequence number and sender name, each
 * defaulted so absent fields still decode.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ForwardFrom(
    @SerialName("conversation_id") val convId: Long     = 0L,
    val seq: Long                                        = 0L,
    @SerialName("sender_name")     val senderName: String = "",
)
