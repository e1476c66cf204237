/*
 * Holds the decoded response for starting a conversation call, with snake_case JSON keys mapped to
 * Kotlin properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to zero, empty values, false or
 * callType 1 rather than failing.
 */
@Serializable
data class InitiateConversationCallResult(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("room_id") val roomId: String = "",
    val token: String = "",
    @SerialName("connect_url") val connectUrl: String = "",
    val provider: String = "",
    val participants: List<Long> = emptyList(),
    @SerialName("call_type") val callType: Int = 1,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("is_group") val isGroup: Boolean = false,
    @SerialName("rtc_uid") val rtcUid: Long = 0
)
