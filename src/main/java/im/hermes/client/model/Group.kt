/*
 * Holds one chat group's profile, management settings and invite-link state as a
 * kotlinx.serialization data class, mapping snake_case JSON keys to Kotlin properties through
 * @SerialName.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent: missing numbers
 * become 0, missing strings become empty, and inviteExpiresAt stays null, the only nullable field.
 */
@Serializable
data class Group(
    val id: Long = 0,
    val name: String = "",
    val description: String = "",
    val avatar: String = "",
    @SerialName("avatar_url") val avatarUrl: String = "",
    @SerialName("owner_id") val ownerId: Long = 0,
    @SerialName("member_count") val memberCount: Int = 0,
    @SerialName("conv_id") val convId: Long = 0,
    @SerialName("invite_link") val inviteLink: String = "",

    // Group management settings
    @SerialName("only_admin_can_add") val onlyAdminCanAdd: Boolean = false,
    @SerialName("require_join_approval") val requireJoinApproval: Boolean = false,
    @SerialName("slow_mode_seconds") val slowModeSeconds: Int = 0,
    @SerialName("default_auto_destroy_seconds") val defaultAutoDestroySeconds: Int = 0,
    @SerialName("welcome_message") val welcomeMessage: String = "",
    @SerialName("farewell_message") val farewellMessage: String = "",
    @SerialName("invite_expires_at") val inviteExpiresAt: String? = null,
    @SerialName("invite_max_uses") val inviteMaxUses: Int = 0,
    @SerialName("invite_use_count") val inviteUseCount: Int = 0,
)
