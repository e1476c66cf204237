/*
 * Serializable message backup holding a format version, creation time, conversations, and the
 * user's static public and private key strings.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input that lacks a key still decodes and gets that field's default
 * value.
 */
@Serializable
data class MessageBackupPayload(
    val version: Int = 1,
    @SerialName("created_at") val createdAt: String = "",
    val conversations: List<BackupConversation> = emptyList(),
    @SerialName("user_static_pub") val userStaticPub: String = "",
    @SerialName("user_static_priv") val userStaticPriv: String = "",
)
