/*
 * Holds one call record decoded from snake_case JSON keys, with caller, callee, status and timing
 * fields next to room, token, provider and connect-URL fields.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a payload that leaves out any
 * key, filling in zero or an empty string; callType alone falls back to 1.
 */
@Serializable
data class Call(
    val id: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("caller_id") val callerId: Long = 0,
    @SerialName("callee_id") val calleeId: Long = 0,
    @SerialName("call_type") val callType: Int = 1,
    val status: Int = 0,
    @SerialName("started_at") val startedAt: String = "",
    @SerialName("ended_at") val endedAt: String = "",
    @SerialName("room_token") val roomToken: String = "",
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("room_id") val roomId: String = "",
    val token: String = "",
    @SerialName("connect_url") val connectUrl: String = "",
    val provider: String = "",
    @SerialName("rtc_uid") val rtcUid: Long = 0,
)
