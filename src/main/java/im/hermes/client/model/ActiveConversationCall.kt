/*
 * Carries a conversation call record between JSON and Kotlin, with SerialName mapping the
 * snake_case keys onto the properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to the defaults: zero, empty string or list, or call type 1.
 */
@Serializable
data class ActiveConversationCall(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("room_id") val roomId: String = "",
    val provider: String = "",
    @SerialName("call_type") val callType: Int = 1,
    @SerialName("caller_id") val callerId: Long = 0,
    @SerialName("started_at") val startedAt: Long = 0,
    val joined: List<Long> = emptyList()
)
