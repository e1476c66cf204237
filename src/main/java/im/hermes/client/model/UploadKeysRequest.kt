package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request carrying the client's E2EE keys for upload. */
@Serializable
data class UploadKeysRequest(
    @SerialName("identity_key") val identityKey: E2EEIdentityKey,
    @SerialName("signed_pre_key") val signedPreKey: E2EESignedPreKey,
    @SerialName("one_time_keys") val oneTimeKeys: List<E2EEOneTimeKey> = emptyList(),
    // Optional; empty when not set.
    @SerialName("user_static_key") val userStaticKey: String = "",
)
