package im.hermes.client.call

/** A screen or window that can be shared; Android offers one, the whole screen. */
data class ScreenShareSource(val id: Long, val label: String, val isWindow: Boolean)

/** Capture limits for screen sharing; the presets back the quality choice of the share dialog. */
data class ScreenShareOptions(val maxWidth: Int, val maxHeight: Int, val fps: Int) {
    companion object {
        /** Sharp text, little movement. */
        val DOCUMENT = ScreenShareOptions(1920, 1080, 5)
        val DEFAULT = ScreenShareOptions(1280, 720, 15)
        /** Smooth movement at a lower resolution. */
        val MOTION = ScreenShareOptions(1280, 720, 30)
    }
}
