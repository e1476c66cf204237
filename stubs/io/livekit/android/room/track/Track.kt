// Stand-in for the LiveKit Android SDK's tracks and publications (io.livekit.android.room.track); tracks carry no media.
package io.livekit.android.room.track

import io.livekit.android.renderer.SurfaceViewRenderer

abstract class Track(val kind: Kind) {
    enum class Kind { AUDIO, VIDEO }
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE }
}

class AudioTrack : Track(Kind.AUDIO)

abstract class VideoTrack : Track(Kind.VIDEO) {
    // No frames to draw.
    fun addRenderer(renderer: SurfaceViewRenderer) {}
    fun removeRenderer(renderer: SurfaceViewRenderer) {}
}

enum class CameraPosition { FRONT, BACK }

open class LocalVideoTrack : VideoTrack() {
    // No cameras to switch between.
    fun switchCamera(deviceId: String? = null, position: CameraPosition? = null) {}
}

open class TrackPublication(val track: Track?, val source: Track.Source) {
    val kind: Track.Kind get() = track?.kind ?: Track.Kind.AUDIO
    var muted: Boolean = false
        internal set
}

/** A published local track; the room's other participants are given this same publication and track. */
class LocalTrackPublication(track: Track, source: Track.Source) : TrackPublication(track, source)
