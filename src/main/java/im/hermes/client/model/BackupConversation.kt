/*
 * One conversation in a backup; the JSON key conv_id maps to convId, and absent fields decode as 0
 * or an empty list.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupConversation(
    @SerialName("conv_id") val convId: Long = 0,
    val messages: List<BackupMessage> = emptyList()
)
