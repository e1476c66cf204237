package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of every login route. When a second factor is still needed the tokens are empty and
 * challengeToken with requiredFactors ("totp", "passkey") say what to ask for next.
 */
@Serializable
data class AuthResponse(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("refresh_token") val refreshToken: String = "",
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("device_id") val deviceId: Long = 0,
    val user: UserProfile? = null,
    @SerialName("is_new_user") val isNewUser: Boolean = false,
    @SerialName("challenge_token") val challengeToken: String = "",
    @SerialName("required_factors") val requiredFactors: List<String> = emptyList(),
)
