/*
 * Serializable body holding only a call type, default 1, with no callee id.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InitiateConversationCallRequest(
    @SerialName("call_type") val callType: Int = 1,
)
