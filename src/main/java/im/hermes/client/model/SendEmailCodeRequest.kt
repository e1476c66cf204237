/*
 * Serializable request body with one required email field, held as a plain string.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SendEmailCodeRequest(val email: String)
