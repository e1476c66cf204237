/*
 * Defines the JSON wire model of one chat message for kotlinx.serialization. One flat record holds
 * text, media, end-to-end encryption, call, poll, reply, recall, self-destruct, forward and
 * reaction data side by side. A message of any kind therefore has the same shape and leaves the
 * groups it does not use at their defaults.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: String = "",
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("sender_id") val senderId: Long = 0,
    val content: String = "",
    val type: String = "text",
    @SerialName("created_at") val createdAt: String = "",
    val seq: Long = 0,
    @SerialName("is_edited") val isEdited: Boolean = false,
    // 媒体字段
    @SerialName("media_key") val mediaKey: String = "",
    @SerialName("thumbnail_key") val thumbnailKey: String = "",
    val width: Int = 0,
    val height: Int = 0,
    @SerialName("file_name") val fileName: String = "",
    @SerialName("file_size") val fileSize: Long = 0,
    val duration: Int = 0,
    // E2EE 字段
    val e2ee: Boolean = false,
    val ciphertext: String = "",
    @SerialName("key_id") val keyId: String = "",
    @SerialName("device_id") val deviceId: Long = 0,
    @SerialName("ratchet_header") val ratchetHeader: String = "",
    @SerialName("encrypted_metadata") val encryptedMetadata: String = "",
    val envelopes: List<E2EEEnvelope> = emptyList(),
    val scheme: Int = 0,
    @SerialName("static_ct") val staticCiphertext: String = "",
    @SerialName("static_nonce") val staticNonce: String = "",
    // 语音/视频通话字段
    @SerialName("call_id") val callId: Long = 0,
    @SerialName("call_type") val callType: Int = 0,
    @SerialName("call_status") val callStatus: Int = 0,
    @SerialName("call_duration") val callDuration: Int = 0,
    // 投票字段
    @SerialName("poll_options") val pollOptions: List<String> = emptyList(),
    @SerialName("poll_allow_multiple") val pollAllowMultiple: Boolean = false,
    @SerialName("poll_anonymous") val pollAnonymous: Boolean = false,  // 匿名投票

    @SerialName("poll_correct_option") val pollCorrectOption: Int? = null,

    @SerialName("poll_vote_counts") val pollVoteCounts: List<Int> = emptyList(),
    @SerialName("poll_voter_count") val pollVoterCount: Int = 0,
    @SerialName("poll_votes") val pollVotes: Map<String, List<Int>> = emptyMap(),
    // 回复/提及字段
    @SerialName("reply_to_seq") val replyToSeq: Long? = null,
    val mentions: List<Long> = emptyList(),
    // 撤回
    @SerialName("deleted_at") val deletedAt: String? = null,
    @SerialName("delete_scope") val deleteScope: String = "",
    // 阅后即焚
    @SerialName("auto_destroy_after_seconds") val autoDestroyAfterSeconds: Int = 0,
    @SerialName("auto_destroy_on_read") val autoDestroyOnRead: Boolean = false,
    // 转发
    @SerialName("forward_from") val forwardFrom: ForwardFrom? = null,
    // 反应聚合
    val reactions: List<ReactionAggregate> = emptyList(),
)
