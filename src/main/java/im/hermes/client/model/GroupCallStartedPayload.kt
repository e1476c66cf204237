/*
 * Holds call, conversation, caller, room, provider and sequence values for kotlinx.serialization,
 * mapping snake_case keys onto properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode, e.g. missing call_type becomes 1;
 * provider and seq use their own names as keys.
 */
@Serializable
data class GroupCallStartedPayload(
    @SerialName("call_id") val callId: Long = 0L,
    @SerialName("conv_id") val convId: Long = 0L,
    @SerialName("call_type") val callType: Int = 1,
    @SerialName("caller_id") val callerId: Long = 0L,
    @SerialName("caller_name") val callerName: String = "",
    @SerialName("room_id") val roomId: String = "",
    val provider: String = "",
    val seq: Long = 0L,
)
