/*
 * Pairs a user id with an RTC uid; missing JSON keys decode as 0.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallSessionInfo(
    @SerialName("user_id")
    val userId: Long = 0,
    @SerialName("rtc_uid")
    val rtcUid: Long = 0
)
