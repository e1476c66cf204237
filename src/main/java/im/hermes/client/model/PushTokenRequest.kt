package im.hermes.client.model

import kotlinx.serialization.Serializable

// ------------------------------------------------------------------------------------------
// Push device tokens
// ------------------------------------------------------------------------------------------

@Serializable
data class PushTokenRequest(
    val token: String,
    val platform: String,
)
