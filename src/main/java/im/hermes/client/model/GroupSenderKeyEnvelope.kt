/*
 * Describes one conversation's encrypted key payload sent from a sender device to a single
 * recipient device and key, mapped to snake_case JSON keys through kotlinx.serialization.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes to 0 or an empty string; the
 * ID fields use StringOrNumberLongSerializer, keyEpoch uses the built-in Long serializer, and
 * ciphertext keeps its property name as its key.
 */
@Serializable
data class GroupSenderKeyEnvelope(
    @SerialName("conversation_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val conversationId: Long = 0,
    @SerialName("key_epoch")
    val keyEpoch: Long = 0,
    @SerialName("key_version")
    val keyVersion: String = "",
    @SerialName("distribution_id")
    val distributionId: String = "",
    @SerialName("sender_user_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val senderUserId: Long = 0,
    @SerialName("sender_device_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val senderDeviceId: Long = 0,
    @SerialName("recipient_user_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val recipientUserId: Long = 0,
    @SerialName("recipient_device_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val recipientDeviceId: Long = 0,
    @SerialName("recipient_key_id")
    @Serializable(with = StringOrNumberLongSerializer::class)
    val recipientKeyId: Long = 0,
    val ciphertext: String = "",
    @SerialName("ratchet_header")
    val ratchetHeader: String = "",
)
