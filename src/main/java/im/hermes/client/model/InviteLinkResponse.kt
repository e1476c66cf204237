/*
 * Serializable model for an invite link, read from and written to the JSON key invite_link.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkResponse(
    @SerialName("invite_link") val inviteLink: String,
)
