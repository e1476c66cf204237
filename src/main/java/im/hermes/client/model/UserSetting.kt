package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSetting(
    @SerialName("mute_all") val muteAll: Boolean = false,
    @SerialName("mute_from") val muteFrom: String? = null,
    @SerialName("mute_to") val muteTo: String? = null,
    @SerialName("notification_sound") val notificationSound: String = "sparrow_chirp",
    @SerialName("notification_sound_enabled") val notificationSoundEnabled: Boolean = true,
    @SerialName("notification_vibrate") val notificationVibrate: Boolean = true,
    @SerialName("allow_group_invites") val allowGroupInvites: Int = 0,
    @SerialName("allow_non_contact_dm") val allowNonContactDm: Int = 0,
    @SerialName("allow_add_contact") val allowAddContact: Int = 0,
    @SerialName("avatar_visibility") val avatarVisibility: Int = 0,
    @SerialName("last_seen_visibility") val lastSeenVisibility: Int = 0,
    /** Whether others find this user by search. */
    @SerialName("allow_search") val allowSearch: Boolean = true,
    /** Vibration length in ms; 0 uses the system's. */
    @SerialName("vibrate_duration") val vibrateDuration: Int = 0,
    /** 1 transcribes received voice messages by default. */
    @SerialName("default_auto_transcribe") val defaultAutoTranscribe: Int = 0,
    /** Storage and upload limits in MB; 0 means no limit of the user's own. */
    @SerialName("max_quota_mb") val maxQuotaMb: Int = 0,
    @SerialName("max_upload_mb") val maxUploadMb: Int = 0,
    /** Days the server keeps messages; 0 keeps them. */
    @SerialName("message_retention_days") val messageRetentionDays: Int = 0,
)
