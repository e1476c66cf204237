// Stand-in for the LiveKit Android SDK's Room (io.livekit.android.room): rooms live in this process, keyed by server URL and the
// token's room grant; joining, leaving, publishing and muting are announced to the other rooms there as LiveKit events. No media.
package io.livekit.android.room

import android.os.Handler
import android.os.Looper
import io.livekit.android.ConnectOptions
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.AudioTrack
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import java.util.Base64
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

class Room {
    val localParticipant = LocalParticipant(this)
    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = flow
    }
    private var key: String? = null

    /**
     * Joins the room named by the token, a JWT whose payload holds `sub` (identity), `name` and
     * `video.room`; a token without them is refused, as a server would.
     */
    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        val claims = runCatching {
            JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1])))
        }.getOrNull()
        val room = claims?.optJSONObject("video")?.optString("room").orEmpty()
        val identity = claims?.optString("sub").orEmpty()
        require(room.isNotEmpty() && identity.isNotEmpty()) { "could not connect: invalid token" }
        localParticipant.identity = Participant.Identity(identity)
        localParticipant.name = claims?.optString("name")
        val k = "$url|$room"
        val others = synchronized(rooms) { rooms.getOrPut(k) { mutableListOf() }.let { val o = it.toList(); it += this; o } }
        key = k
        post(RoomEvent.Connected())
        for (other in others) {
            val them = other.localParticipant.asRemote()
            post(RoomEvent.ParticipantConnected(them))
            other.localParticipant.publications.values.forEach { post(RoomEvent.TrackSubscribed(it.track!!, it, them)) }
            other.post(RoomEvent.ParticipantConnected(localParticipant.asRemote()))
        }
    }

    fun disconnect() {
        val k = key ?: return
        key = null
        val others = synchronized(rooms) { rooms[k]?.apply { remove(this@Room) }?.toList().orEmpty() }
        others.forEach { it.post(RoomEvent.ParticipantDisconnected(localParticipant.asRemote())) }
        localParticipant.publications.clear()
        post(RoomEvent.Disconnected(DisconnectReason.CLIENT_INITIATED))
    }

    // No EGL context without video.
    fun initVideoRenderer(renderer: SurfaceViewRenderer) {}

    /** Publishes on first enable; later toggles mute, except that a screen share is unpublished. */
    internal fun setTrackEnabled(source: Track.Source, enabled: Boolean) {
        val pubs = localParticipant.publications
        val pub = pubs[source]
        val me by lazy { localParticipant.asRemote() }
        when {
            pub == null && enabled -> {
                val track = if (source == Track.Source.MICROPHONE) AudioTrack() else LocalVideoTrack()
                val p = LocalTrackPublication(track, source)
                pubs[source] = p
                post(RoomEvent.LocalTrackSubscribed(p))
                others().forEach { it.post(RoomEvent.TrackSubscribed(track, p, me)) }
            }
            pub == null || pub.muted == !enabled -> Unit
            source == Track.Source.SCREEN_SHARE -> {
                pubs.remove(source)
                post(RoomEvent.TrackUnpublished(pub))
                others().forEach { it.post(RoomEvent.TrackUnsubscribed(pub.track!!, me)) }
            }
            else -> {
                pub.muted = !enabled
                others().forEach { it.post(if (enabled) RoomEvent.TrackUnmuted(me, pub) else RoomEvent.TrackMuted(me, pub)) }
            }
        }
    }

    private fun others(): List<Room> = key?.let { k -> synchronized(rooms) { rooms[k].orEmpty().filter { it !== this } } }.orEmpty()

    // Delivered later on the main thread, as the SDK does, not inside the caller.
    private fun post(event: RoomEvent) {
        Handler(Looper.getMainLooper()).post { flow.tryEmit(event) }
    }

    private companion object {
        val rooms = HashMap<String, MutableList<Room>>()
    }
}
