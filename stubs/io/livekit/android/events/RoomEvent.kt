// Stand-in for the LiveKit Android SDK's room events (io.livekit.android.events), with the fields the app reads.
package io.livekit.android.events

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.SharedFlow

interface EventListenable<out T> {
    val events: SharedFlow<T>
}

/**
 * Only the client-initiated reason exists in this stub, while the SDK's DisconnectReason has
 * several more, such as a server shutdown or a removed participant.
 */
enum class DisconnectReason { CLIENT_INITIATED }

sealed class RoomEvent {
    class Connected : RoomEvent()
    class Reconnecting : RoomEvent()
    class Reconnected : RoomEvent()
    class Disconnected(val reason: DisconnectReason?) : RoomEvent()
    class FailedToConnect(val error: Throwable) : RoomEvent()
    class ParticipantConnected(val participant: RemoteParticipant) : RoomEvent()
    class ParticipantDisconnected(val participant: RemoteParticipant) : RoomEvent()
    class ParticipantNameChanged(val participant: Participant) : RoomEvent()
    class LocalTrackSubscribed(val publication: LocalTrackPublication) : RoomEvent()
    class TrackUnpublished(val publication: TrackPublication) : RoomEvent()
    class TrackSubscribed(val track: Track, val publication: TrackPublication, val participant: RemoteParticipant) : RoomEvent()
    class TrackMuted(val participant: Participant, val publication: TrackPublication) : RoomEvent()
    class TrackUnmuted(val participant: Participant, val publication: TrackPublication) : RoomEvent()
    class TrackUnsubscribed(val track: Track, val participant: RemoteParticipant) : RoomEvent()
}
