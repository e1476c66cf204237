package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ciphertext of one message for one recipient device (1:1 double ratchet). The server keeps
 * them all and hands each device only its own.
 */
@Serializable
data class E2EEEnvelope(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("device_id") val deviceId: Long = 0,
    @SerialName("key_id") val keyId: String = "",
    val ciphertext: String = "",
    @SerialName("ratchet_header") val ratchetHeader: String = "",
)
