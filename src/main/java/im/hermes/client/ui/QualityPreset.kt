/*
 * Pairs each screen-share quality choice with a localization key for its label and the matching
 * share options.
 */
package im.hermes.client.ui

import im.hermes.client.call.ScreenShareOptions

/** Screen-share quality presets. */
internal enum class QualityPreset(val labelKey: String, val options: ScreenShareOptions) {
    DOCUMENT("screenShare.qualityDocument", ScreenShareOptions.DOCUMENT),
    DEFAULT("screenShare.qualityDefault", ScreenShareOptions.DEFAULT),
    MOTION("screenShare.qualityMotion", ScreenShareOptions.MOTION),
}
