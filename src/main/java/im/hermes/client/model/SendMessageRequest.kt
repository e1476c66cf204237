/*
 * Describes the body of a send-message call as a kotlinx.serialization data class, mapping
 * camelCase properties to snake_case JSON keys and giving every property a default, so a caller
 * sets only the fields that its message kind needs.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional values split two ways: replyToSeq, pollCorrectOption, autoDestroySeconds,
 * autoDestroyMode, forwardFrom and clientMsgId default to null, so zero or empty stays a distinct
 * value, while the rest use an empty string, 0, false or an empty list as their unset value.
 * Whether unchanged defaults appear in the JSON depends on the encodeDefaults setting of the Json
 * instance that encodes this class.
 */
@Serializable
data class SendMessageRequest(
    val content: String = "",
    val type: String = "text",
    @SerialName("media_key") val mediaKey: String = "",
    @SerialName("thumbnail_key") val thumbnailKey: String = "",
    @SerialName("file_name") val fileName: String = "",
    @SerialName("file_size") val fileSize: Long = 0L,
    val width: Int = 0,
    val height: Int = 0,
    val duration: Int = 0,
    @SerialName("reply_to_seq") val replyToSeq: Long? = null,
    val mentions: List<Long> = emptyList(),
    @SerialName("poll_options") val pollOptions: List<String> = emptyList(),
    @SerialName("poll_allow_multiple") val pollAllowMultiple: Boolean = false,
    @SerialName("poll_anonymous") val pollAnonymous: Boolean = false,
    @SerialName("poll_correct_option") val pollCorrectOption: Int? = null,
    @SerialName("scheduled_at_unix") val scheduledAtUnix: Long = 0L,
    @SerialName("auto_destroy_seconds") val autoDestroySeconds: Int? = null,
    @SerialName("auto_destroy_mode") val autoDestroyMode: String? = null,
    @SerialName("forward_from") val forwardFrom: ForwardFrom? = null,
    @SerialName("client_msg_id") val clientMsgId: String? = null,

    // E2EE fields.
    val e2ee: Boolean = false,
    @SerialName("device_id") val deviceId: Long = 0L,
    val envelopes: List<E2EEEnvelope> = emptyList(),
    val ciphertext: String = "",
    @SerialName("key_id") val keyId: String = "",
    @SerialName("ratchet_header") val ratchetHeader: String = "",
    @SerialName("encrypted_metadata") val encryptedMetadata: String = "",

    // Static-scheme fields.
    val scheme: Int = 0,
    @SerialName("static_ct") val staticCiphertext: String = "",
    @SerialName("static_nonce") val staticNonce: String = "",
)
