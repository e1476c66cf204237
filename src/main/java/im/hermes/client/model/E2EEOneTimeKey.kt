/*
 * Serializable key id and public key string under snake_case JSON names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class E2EEOneTimeKey(
    @SerialName("key_id") val keyId: Long,
    @SerialName("public_key") val publicKey: String,
)
