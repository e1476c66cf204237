/*
 * Describes a call-accepted event as a serializable record whose snake_case wire keys map onto
 * camelCase properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so an absent key decodes as 0 instead of failing.
 */
@Serializable
data class CallAcceptedPayload(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("rtc_uid") val rtcUid: Long = 0,
    @SerialName("accepted_at") val acceptedAt: Long = 0,
    val seq: Long = 0,
)
