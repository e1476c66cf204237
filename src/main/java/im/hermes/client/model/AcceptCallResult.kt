/*
 * Decoded JSON holding call connection details; snake_case keys map to properties through
 * SerialName.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The defaults let absent keys decode as empty strings, zero or an empty list.
 */
@Serializable
data class AcceptCallResult(
    val token: String = "",
    @SerialName("connect_url") val connectUrl: String = "",
    val provider: String = "",
    @SerialName("room_id") val roomId: String = "",
    @SerialName("rtc_uid") val rtcUid: Long = 0,
    val sessions: List<CallSessionInfo> = emptyList(),
)
