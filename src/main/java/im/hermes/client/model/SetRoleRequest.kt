/*
 * Serializable request body with one required role field, held as a free-form string.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class SetRoleRequest(val role: String)
