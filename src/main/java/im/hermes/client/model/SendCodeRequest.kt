/*
 * Serializable request body with one required phone field, held as a plain string.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SendCodeRequest(val phone: String)
