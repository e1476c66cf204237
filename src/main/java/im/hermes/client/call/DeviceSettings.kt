package im.hermes.client.call

/**
 * The user's preferred call devices, by [DeviceInfo.id]; null means the platform default.
 */
data class DeviceSettings(
    val audioInputId: String? = null,
    val audioOutputId: String? = null,
    val videoInputId: String? = null,
) {
    companion object {
        val DEFAULT = DeviceSettings()
    }
}

enum class DeviceKind { AUDIO_INPUT, AUDIO_OUTPUT, VIDEO_INPUT }

/** One selectable device; [id] is only valid for the listing it came from. */
data class DeviceInfo(val id: String, val label: String, val kind: DeviceKind)
