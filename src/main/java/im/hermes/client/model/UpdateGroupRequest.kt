/*
 * Defines a group-update request body for kotlinx.serialization, in which every setting is
 * optional and multi-word fields use snake_case wire names.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so callers set only what they change; whether the null fields
 * appear in the encoded JSON depends on the Json instance's encodeDefaults setting.
 */
@Serializable
data class UpdateGroupRequest(
    val name: String? = null,
    val description: String? = null,
    @SerialName("avatar_key") val avatarKey: String? = null,
    @SerialName("only_admin_can_add") val onlyAdminCanAdd: Boolean? = null,
    @SerialName("require_join_approval") val requireJoinApproval: Boolean? = null,
    @SerialName("slow_mode_seconds") val slowModeSeconds: Int? = null,
    @SerialName("default_auto_destroy_seconds") val defaultAutoDestroySeconds: Int? = null,
    @SerialName("welcome_message") val welcomeMessage: String? = null,
    @SerialName("farewell_message") val farewellMessage: String? = null,
)
