/*
 * Renders one square cell of a media grid inside a lazy grid and reports taps by the cell's
 * position. The cell has three content paths: encrypted items are handed to E2EEMediaImage, plain
 * items with a usable key load a probed URL through RemoteImage, and anything else shows a type
 * icon. Videos get a centered play badge and, when known, a duration label drawn on top.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState

/** One cell of the media grid: a thumbnail or type icon, with a play badge and duration for videos. */
@Composable
internal fun LazyGridItemScope.MediaGridItemContent(
    items: List<MediaViewerItem>,
    onOpen: (Int) -> Unit,
    appState: AppState,
    convId: Long,
    index: Int,
) {
    // index must be within items; the same index is passed back through onOpen.
    val item = items[index]
    // Videos use their thumbnail; images prefer the full media key and fall back to the thumbnail.
    val key = if (item.isVideo) item.thumbnailKey else item.mediaKey.ifBlank { item.thumbnailKey }
    // Padding comes before clip and background, so the 3dp gap between cells stays transparent,
    // and clickable after clip keeps the touch ripple inside the rounded square.
    Box(Modifier.padding(3.dp).aspectRatio(1f).clip(RoundedCornerShape(12.dp))
         .background(MaterialTheme.colorScheme.surfaceVariant)
         .clickable { onOpen(index) },
         contentAlignment = Alignment.Center) {
        // Chosen once and reused as the placeholder, the load fallback and the no-key icon.
        val icon = if (item.isVideo) Icons.Filled.Videocam else Icons.Filled.PhotoLibrary
        if (item.e2ee) {
            // Encrypted media is decrypted and rendered by E2EEMediaImage.
            E2EEMediaImage(
                appState = appState,
                convId = convId,
                seq = item.seq,
                modifier = Modifier.fillMaxSize(),
                thumb = item.isVideo,
                message = item.srcMsg,
            )
        } else if (key.isNotBlank()) {
            // Plain media: resolve the thumbnail URL, then load it remotely.
            var thumb by remember(key) { mutableStateOf<String?>(null) }
            // Keyed on key, and with remember(key) resetting thumb to null, a recycled cell that
            // gets a new item never shows the previous item's URL.
            LaunchedEffect(key) {
                thumb = probeMediaUrl(appState, key, null)
            }
            // The icon shows until the probe assigns a URL.
            if (thumb != null) {
                // The !! is needed because Kotlin cannot smart-cast a delegated var after the null
                // check.
                RemoteImage(thumb!!, appState.api.mediaClient,
                    contentDescription = null, modifier = Modifier.fillMaxSize(),
                    fallback = {
                        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    })
            } else {
                Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Box draws children in order, so these overlays sit above the thumbnail.
        if (item.isVideo) {
            Icon(Icons.Filled.PlayCircle, contentDescription = null,
                tint = Color.White.copy(alpha = 0.9f), modifier = Modifier.size(32.dp))
            // A zero or negative duration hides the label rather than showing an empty time.
            if (item.durationSec > 0) {
                Text(
                    fmtGridDuration(item.durationSec),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                )
            }
        }
    }
}
