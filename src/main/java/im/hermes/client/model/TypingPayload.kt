/*
 * Holds a conversation id, user id and timestamp for serialization.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the input are decoded as zero, their default values.
 */
@Serializable
data class TypingPayload(
    @SerialName("conversation_id") val convId: Long = 0,
    @SerialName("user_id") val userId: Long = 0,
    val timestamp: Long = 0
)
