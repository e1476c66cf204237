/*
 * Optional event payload holding scope and delete_scope strings, each empty when its key is
 * absent.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WsSyncEventPayload(
    val scope: String = "",
    @SerialName("delete_scope") val deleteScope: String = "",
)
