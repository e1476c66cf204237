/*
 * Holds a serializable error code and message; both default to empty strings when absent.
 */
package im.hermes.client.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(val code: String = "", val message: String = "")
