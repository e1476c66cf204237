/*
 * One message in a backup; the keys sender_id and created_at map to camelCase fields, and a
 * missing type decodes as text.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * createdAt is kept as the raw string from the JSON and is not parsed into a date.
 */
@Serializable
data class BackupMessage(
    val seq: Long = 0,
    @SerialName("sender_id") val senderId: Long = 0,
    val type: String = "text",
    val content: String = "",
    @SerialName("created_at") val createdAt: String = ""
)
