/*
 * Serializable key id, public key string and registration id with snake_case JSON names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class E2EEIdentityKey(
    @SerialName("key_id") val keyId: Long,
    @SerialName("public_key") val publicKey: String,
    @SerialName("registration_id") val registrationId: Int = 0,
)
