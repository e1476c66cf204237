/*
 * Holds public sign-up and sign-in flags decoded with kotlinx.serialization from snake_case JSON
 * keys; a key missing from the payload takes its default, so only general and phone registration
 * start enabled.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicAppConfig(
    @SerialName("registration_open") val registrationOpen: Boolean = true,
    @SerialName("phone_registration_enabled") val phoneRegistrationEnabled: Boolean = true,
    @SerialName("email_registration_enabled") val emailRegistrationEnabled: Boolean = false,
    @SerialName("email_signin_enabled") val emailSigninEnabled: Boolean = false,
    @SerialName("google_oauth_enabled") val googleOAuthEnabled: Boolean = false,
    @SerialName("apple_oauth_enabled") val appleOAuthEnabled: Boolean = false,
) {
    /**
     * True if either email flag is set; for example, registration off with sign-in on still gives
     * true.
     */
    val emailEnabled: Boolean
        get() = emailRegistrationEnabled || emailSigninEnabled
}
