/*
 * Serializable body that names the callee by id; call type defaults to 1 unless given.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InitiateCallRequest(
    @SerialName("callee_id") val calleeId: Long,
    @SerialName("call_type") val callType: Int = 1,
)
