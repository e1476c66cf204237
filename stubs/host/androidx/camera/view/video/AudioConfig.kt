// Host stand-in for CameraX (androidx.camera.view.video): whether a recording takes sound.
package androidx.camera.view.video

class AudioConfig private constructor(internal val audioEnabled: Boolean) {
    companion object {
        @JvmStatic fun create(enableAudio: Boolean) = AudioConfig(enableAudio)
    }
}
