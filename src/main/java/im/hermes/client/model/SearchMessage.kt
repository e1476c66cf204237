/*
 * Holds one search hit decoded with kotlinx.serialization, mapping snake_case keys such as
 * conversation_id onto Kotlin properties; any absent field falls back to an empty string or zero.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchMessage(
    val id: String = "",
    @SerialName("conversation_id") val convId: Long = 0L,
    val text: String = "",
    @SerialName("sender_id") val senderId: Long = 0L,
    val seq: Long = 0L,
    @SerialName("created_at") val createdAt: Long = 0L
)
