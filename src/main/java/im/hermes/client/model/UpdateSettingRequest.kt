/*
 * Defines a serializable settings-update body whose Kotlin properties map to snake_case JSON keys
 * through SerialName; every property is nullable and defaults to null, so a caller can build one
 * with only some settings given.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, whether properties left at their null default are written as nulls
 * or left out of the JSON depends on the encodeDefaults and explicitNulls settings of the Json
 * instance that encodes it, not on this class.
 */
@Serializable
data class UpdateSettingRequest(@SerialName("mute_all") val muteAll: Boolean? = null, @SerialName("mute_from") val muteFrom: String? = null, @SerialName("mute_to") val muteTo: String? = null, @SerialName("notification_sound") val notificationSound: String? = null, @SerialName("notification_sound_enabled") val notificationSoundEnabled: Boolean? = null, @SerialName("notification_vibrate") val notificationVibrate: Boolean? = null, @SerialName("allow_group_invites") val allowGroupInvites: Int? = null, @SerialName("allow_non_contact_dm") val allowNonContactDm: Int? = null, @SerialName("allow_add_contact") val allowAddContact: Int? = null, @SerialName("avatar_visibility") val avatarVisibility: Int? = null, @SerialName("last_seen_visibility") val lastSeenVisibility: Int? = null,
    @SerialName("allow_search") val allowSearch: Boolean? = null, @SerialName("vibrate_duration") val vibrateDuration: Int? = null,
    @SerialName("default_auto_transcribe") val defaultAutoTranscribe: Int? = null, @SerialName("max_quota_mb") val maxQuotaMb: Int? = null,
    @SerialName("max_upload_mb") val maxUploadMb: Int? = null, @SerialName("message_retention_days") val messageRetentionDays: Int? = null)
