/*
 * Holds call, conversation and user ids, joined_at and left_at values, and a seq as a
 * kotlinx.serialization record.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to 0, so any key missing from the JSON decodes as 0.
 */
@Serializable
data class CallParticipantPayload(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("joined_at") val joinedAt: Long = 0,
    @SerialName("left_at") val leftAt: Long = 0,
    val seq: Long = 0,
)
