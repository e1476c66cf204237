/*
 * Kotlin request body for reporting a target, serialized with snake_case JSON keys.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    @SerialName("target_type") val targetType: String,
    @SerialName("target_id") val targetId: String,
    @SerialName("conversation_id") val conversationId: String = "0",
    val reason: String = ""
)
