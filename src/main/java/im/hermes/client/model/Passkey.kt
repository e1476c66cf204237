package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A passkey registered to the account (GET /auth/2fa/passkey); [lastUsedAt] is empty until first use. */
@Serializable
data class Passkey(
    val id: Long = 0,
    val name: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("last_used_at") val lastUsedAt: String = "",
)
