/*
 * Describes a call-ended event as a serializable record, carrying the end time and call length
 * under snake_case keys.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let partial payloads decode; durationSeconds is an Int while the other fields are Long.
 */
@Serializable
data class CallEndedPayload(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("ended_at") val endedAt: Long = 0,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    val seq: Long = 0,
)
