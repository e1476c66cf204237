/*
 * Holds identity, signed pre-key and one-time keys, serialized under snake_case JSON names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each key defaults to null, so missing fields still decode.
 */
@Serializable
data class KeyBundle(
    @SerialName("identity_key")
    val identityKey: E2EEIdentityKey? = null,

    @SerialName("signed_pre_key")
    val signedPreKey: E2EESignedPreKey? = null,

    @SerialName("one_time_key")
    val oneTimeKey: E2EEOneTimeKey? = null,
)
