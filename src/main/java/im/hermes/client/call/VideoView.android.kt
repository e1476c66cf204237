package im.hermes.client.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.netease.lava.nertc.sdk.video.NERtcVideoView
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.VideoTrack

/**
 * Video renderer for a call target. Uses an NERTC view when [CallEngine] has a
 * Netease driver, otherwise a LiveKit SurfaceViewRenderer fed via
 * `VideoTrack.addRenderer(...)`.
 */
@Composable
fun VideoView(
    engine: CallEngine,
    target: VideoTarget,
    modifier: Modifier,
) {
    // Render via NERTC view when a Netease driver is active; otherwise fall
    // back to the LiveKit renderer.
    val engineRef = remember(engine.state.collectAsState().value) { engine.neteaseDriver() }
    // Keyed on the engine state, so the driver lookup re-runs on each state change and the view
    // can switch between NERTC and LiveKit mid-call.
    if (engineRef != null) {
        NeteaseVideoView(engine = engine, driver = engineRef, target = target, modifier = modifier)
        return
    }
    LiveKitVideoView(engine = engine, target = target, modifier = modifier)
}

@Composable
private fun NeteaseVideoView(
    engine: CallEngine,
    driver: NeteaseAndroidDriver,
    target: VideoTarget,
    modifier: Modifier,
) {
    // For remote video: resolve which Netease uid to render.
    //   - If target carries an identity, use that.
    //   - Otherwise fall back to the first participant whose video is on.
    val participants by engine.remoteParticipants.collectAsState()
    // The uid is the identity text before the first '#', parsed as a Long. For example, "42#abc"
    // gives 42. A non-numeric prefix gives null, and the placeholder is shown.
    val remoteUid: Long? = when (target) {
        is VideoTarget.Local -> null
        is VideoTarget.Remote -> target.participantIdentity?.substringBefore('#')?.toLongOrNull()
            ?: participants.firstOrNull { it.hasVideo }?.identity?.substringBefore('#')?.toLongOrNull()
    }
    // Show a "waiting" placeholder until a remote uid is known.
    if (target is VideoTarget.Remote && remoteUid == null) {
        Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text("等待對方視訊…", color = Color.White)
        }
        return
    }
    // Wrap NERtcVideoView in AndroidView so the driver can render into it.
    val holder = remember { NeteaseViewHolder() }
    AndroidView(
        factory = { ctx ->
            NERtcVideoView(ctx).also { v ->
                holder.view = v
                if (target is VideoTarget.Local) {
                    runCatching { v.setZOrderMediaOverlay(true) }
                }
            }
        },
        modifier = modifier,
        update = { /* binding handled by DisposableEffect below */ },
    )

    // Keyed on uid and target, so a uid change detaches the old uid before attaching the new one.
    // If holder.view is still null, nothing is attached until a key changes.
    DisposableEffect(remoteUid, target) {
        val v = holder.view
        if (v != null) {
            when {
                target is VideoTarget.Local -> driver.attachLocalVideo(v)
                remoteUid != null -> driver.attachRemoteVideo(remoteUid, v)
            }
        }
        // Passing null detaches the view from the driver.
        onDispose {
            when {
                target is VideoTarget.Local -> driver.attachLocalVideo(null)
                remoteUid != null -> driver.attachRemoteVideo(remoteUid, null)
            }
        }
    }
}

@Composable
private fun LiveKitVideoView(
    engine: CallEngine,
    target: VideoTarget,
    modifier: Modifier,
) {
    val isLocal = target is VideoTarget.Local
    val track: VideoTrack? = when (target) {
        is VideoTarget.Local -> engine.localVideoTrackInternal.collectAsState().value
        is VideoTarget.Remote -> {
            val identity = target.participantIdentity
            // Without an identity, this takes the first track in the map's iteration order.
            engine.remoteVideoTracksInternal.collectAsState().value.let { map ->
                if (identity != null) map[identity] else map.values.firstOrNull()
            }
        }
    }

    // The early return drops the AndroidView and its effects, so a new renderer is created when a
    // track appears.
    if (track == null) {
        // Black placeholder while no track is available.
        Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text(if (isLocal) "" else "等待對方視訊…", color = Color.White)
        }
        return
    }

    val holder = remember { RendererHolder() }

    AndroidView(
        factory = { ctx ->
            val r = SurfaceViewRenderer(ctx)
            engine.initVideoRenderer(r)
            // Local preview is drawn as a media overlay above the remote surface.
            if (target is VideoTarget.Local) runCatching { r.setZOrderMediaOverlay(true) }
            holder.renderer = r
            r
        },
        modifier = modifier,
        update = { /* binding handled by DisposableEffect below */ },
    )

    // When the track changes, the renderer is removed from the old track before being added to the
    // new one.
    DisposableEffect(track) {
        holder.renderer?.let { track.addRenderer(it) }
        onDispose {
            holder.renderer?.let { track.removeRenderer(it) }
        }
    }

    // The holder key never changes, so the renderer is released only when this leaves composition.
    DisposableEffect(holder) {
        onDispose {
            holder.renderer?.release()
            holder.renderer = null
        }
    }
}
