/*
 * Plays a video from a URL in Compose by hosting a Media3 ExoPlayer in an inflated PlayerView. The
 * player is built and prepared once per URL and released when the URL changes or the composable
 * leaves. Repeat and autoplay flags are re-applied to the live player when those parameters
 * change, and the view's update block rebinds the current player and controller setting.
 */
package im.hermes.client.ui

import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import website.sparrow.app.R

@Composable
fun VideoNotePlayer(
    url: String,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    repeat: Boolean = true,
    useController: Boolean = false,
) {
    val context = LocalContext.current

    // A new player is built whenever the URL changes; the effect below releases the old one.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            this.playWhenReady = playWhenReady
            prepare()
        }
    }
    // Keyed on url, so the old player's onDispose runs when a new one is remembered.
    DisposableEffect(url) {
        onDispose { player.release() }
    }
    // The player is remembered by url only, so without this block new repeat or playWhenReady
    // values would never reach an existing player.
    LaunchedEffect(player, playWhenReady, repeat) {
        player.repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        player.playWhenReady = playWhenReady
    }
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            val layout = LayoutInflater.from(ctx).inflate(
                R.layout.video_note_player, null
            ) as PlayerView
            layout.apply {
                this.player = player
                this.useController = useController
            }
            layout
        },
        update = { view ->
            view.player = player
            view.useController = useController
        },
    )
}
