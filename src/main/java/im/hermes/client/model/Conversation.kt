/*
 * Holds one conversation's summary as an immutable kotlinx-serialization data class, decoded from
 * JSON whose snake_case keys map to camelCase properties.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes: the value becomes 0, an
 * empty string, false or an empty list, except type, which becomes 1. isMuted is read from the
 * message_muted key, not from a key matching its own name.
 */
@Serializable
data class Conversation(
    @SerialName("id") val id: Long = 0,
    @SerialName("name") val name: String = "",
    @SerialName("type") val type: Int = 1,
    @SerialName("last_msg_at") val lastMsgAt: String = "",
    @SerialName("unread_count") val unreadCount: Int = 0,
    @SerialName("last_message") val lastMessage: String = "",
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("message_muted") val isMuted: Boolean = false,
    @SerialName("peer_read_seq") val peerReadSeq: Long = 0,
    @SerialName("avatar_url") val avatarUrl: String = "",
    @SerialName("last_sender_avatar_url") val lastSenderAvatarUrl: String = "",
    @SerialName("other_user_id") val otherUserId: Long = 0,
    @SerialName("pinned_message_seq") val pinnedMessageSeq: Long = 0,
    @SerialName("pinned_message_seqs") val pinnedMessageSeqs: List<Long> = emptyList(),
)
