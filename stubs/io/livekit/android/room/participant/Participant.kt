// Stand-in for the LiveKit Android SDK's participants (io.livekit.android.room.participant); publishing goes through the in-process Room.
package io.livekit.android.room.participant

import android.content.Intent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.Track

open class Participant(identity: String?, name: String?) {
    class Identity(val value: String)

    var identity: Identity? = identity?.let(::Identity)
        internal set
    var name: String? = name
        internal set
}

class RemoteParticipant(identity: String, name: String?) : Participant(identity, name)

class LocalParticipant internal constructor(private val room: Room) : Participant(null, null) {
    /**
     * Keyed by source, so this stub keeps at most one publication per source, while the SDK keys a
     * participant's publications by track sid.
     */
    internal val publications = LinkedHashMap<Track.Source, LocalTrackPublication>()

    suspend fun setMicrophoneEnabled(enabled: Boolean) = room.setTrackEnabled(Track.Source.MICROPHONE, enabled)

    suspend fun setCameraEnabled(enabled: Boolean) = room.setTrackEnabled(Track.Source.CAMERA, enabled)

    /** Enabling takes the screen-capture consent's result (MediaProjectionManager's activity result) and fails without it. */
    suspend fun setScreenShareEnabled(enabled: Boolean, mediaProjectionPermissionResultData: Intent? = null) {
        require(!enabled || mediaProjectionPermissionResultData != null) { "screen share needs the media projection permission result" }
        room.setTrackEnabled(Track.Source.SCREEN_SHARE, enabled)
    }

    fun getTrackPublication(source: Track.Source): LocalTrackPublication? = publications[source]

    internal fun asRemote() = RemoteParticipant(identity?.value.orEmpty(), name)
}
