/*
 * Holds the same ids and seq as the participant record, with a single rejected_at value instead;
 * each field likewise defaults to 0.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallRejectedPayload(
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("rejected_at") val rejectedAt: Long = 0,
    val seq: Long = 0,
)
