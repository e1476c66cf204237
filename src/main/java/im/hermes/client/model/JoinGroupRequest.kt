/*
 * Serializable request body that sends the invite link under the JSON key link, not inviteLink.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JoinGroupRequest(
    @SerialName("link") val inviteLink: String,
)
