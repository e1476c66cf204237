package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Client → Server: upload the encrypted key backup blob. */
@Serializable
data class KeyBackupUploadRequest(
    val ciphertext: String,
    val nonce: String,
    val salt: String,
    val kdf: String,
    @SerialName("kdf_iter") val kdfIter: Int = 0
)
