/*
 * Holds the serializable result of starting TOTP setup, mapping the snake_case JSON keys onto
 * camelCase properties through @SerialName.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to an empty string, so keys missing from the JSON decode without error.
 */
@Serializable
data class TOTPSetupResult(
    val secret: String = "",
    @SerialName("otpauth_url") val otpauthUrl: String = "",
    @SerialName("qr_png_base64") val qrPngBase64: String = "",
    val issuer: String = "",
    @SerialName("account_name") val accountName: String = "",
)
