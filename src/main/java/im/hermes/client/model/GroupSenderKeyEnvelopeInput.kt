/*
 * Holds one recipient device's ciphertext and ratchet header, serialized with
 * kotlinx.serialization under snake_case JSON names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupSenderKeyEnvelopeInput(
    @SerialName("recipient_user_id") val recipientUserId: Long,
    @SerialName("recipient_device_id") val recipientDeviceId: Long,
    @SerialName("recipient_key_id") val recipientKeyId: Long,
    val ciphertext: String,
    @SerialName("ratchet_header") val ratchetHeader: String,
)
