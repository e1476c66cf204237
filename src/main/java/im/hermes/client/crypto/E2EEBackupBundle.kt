package im.hermes.client.crypto

import kotlinx.serialization.Serializable

/** The plaintext material that gets password-encrypted for device migration. */
@Serializable
data class E2EEBackupBundle(
    val registrationId: Int,
    val identityPub: String,
    val identityPriv: String,
    val signedPreKeys: List<E2EEBackupKey> = emptyList(),
    val oneTimeKeys: List<E2EEBackupKey> = emptyList(),
    /**
     * Persistent static key (base64).  Optional (``""`` when the device has
     * no static key yet) so bundles without these fields still decode
     * thanks to these defaults.
     */
    val userStaticPub: String = "",
    val userStaticPriv: String = "",
)
