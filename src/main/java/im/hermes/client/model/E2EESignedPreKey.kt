/*
 * Serializable key id, public key string and signature; signature keeps its property name in JSON.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class E2EESignedPreKey(
    @SerialName("key_id") val keyId: Long,
    @SerialName("public_key") val publicKey: String,
    val signature: String,
)
