/*
 * Carries one group-key recipient's user and device ids plus optional identity and signed
 * pre-keys, mapped to snake_case JSON names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON fields decode to 0 ids or null keys; both ids pass through
 * StringOrNumberLongSerializer.
 */
@Serializable
data class GroupKeyRecipient(
    @SerialName("user_id") @Serializable(with = StringOrNumberLongSerializer::class) val userId: Long = 0,
    @SerialName("device_id") @Serializable(with = StringOrNumberLongSerializer::class) val deviceId: Long = 0,
    @SerialName("identity_key") val identityKey: E2EEIdentityKey? = null,
    @SerialName("signed_pre_key") val signedPreKey: E2EESignedPreKey? = null,
)
