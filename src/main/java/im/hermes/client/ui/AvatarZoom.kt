/*
 * Shows one remote image in a full-screen dialog where the user can zoom, pan and save it. The
 * gesture handlers write the scale and offset states, and the graphics layer reads them at draw
 * time. The controls state, flipped by the tap handler, decides whether the top bar is drawn. A
 * save downloads the bytes with the given HttpClient and passes them to saveFileToDownloads.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import im.hermes.client.SaveOutcome
import im.hermes.client.i18n.tr
import im.hermes.client.saveFileToDownloads
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.launch
import im.hermes.client.ui.ComposableSingletonsAvatarZoomKt as S

/**
 * An avatar over the whole screen: pinch or double-tap to zoom, drag to pan when zoomed, a tap
 * shows or hides the close and download buttons; download saves the image to the pictures.
 */
@Composable
fun AvatarZoom(url: String, client: HttpClient, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Start unzoomed and unpanned. The same objects go to both gesture handlers, so they act on
    // one transform.
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val controls = remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    // usePlatformDefaultWidth = false lets the dialog span the whole screen width instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // Both pointer handlers are keyed on Unit, so recomposition does not restart them, and
            // they keep working on the same state objects.
            RemoteImage(
                url, client, contentDescription = null,
                modifier = Modifier.fillMaxSize()
                    .pointerInput(Unit, ZoomTapHandler(scale, offset, controls))
                    .pointerInput(Unit, PinchZoomPanHandler(scale, offset))
                    .graphicsLayer {
                        // Applied in the graphics layer, so zoom and pan change only how the image
                        // is drawn, not its layout.
                        scaleX = scale.value; scaleY = scale.value
                        translationX = offset.value.x; translationY = offset.value.y
                    },
                scale = ContentScale.Fit,
                fallback = S.loadingSpinner,
            )
            if (controls.value) {
                Row(Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(8.dp)) {
                    IconButton(onClick = onDismiss, content = S.closeIcon)
                    Box(Modifier.weight(1f))
                    // The failure note stays until the next save attempt clears it.
                    if (failed) {
                        Text(tr("chat.downloadFailed"), color = Color.White, modifier = Modifier.padding(10.dp))
                    }
                    // The spinner replaces the download button while saving, so a second save
                    // cannot start.
                    if (saving) {
                        Box(Modifier.padding(10.dp)) { S.loadingSpinner() }
                    } else {
                        IconButton(onClick = {
                            saving = true
                            failed = false
                            scope.launch {
                                // Any exception from the download or the save turns into null
                                // through getOrNull, which counts as a failure just like
                                // SaveOutcome.Failed; any other outcome counts as success. The
                                // whole body is read into memory and always saved as avatar.jpg
                                // with type image/jpeg.
                                failed = runCatching { saveFileToDownloads("avatar.jpg", client.get(url).body<ByteArray>(), "image/jpeg") }
                                    .getOrNull().let { it == null || it == SaveOutcome.Failed }
                                saving = false
                            }
                        }, enabled = url.isNotBlank(), content = S.downloadIcon)
                    }
                }
            }
        }
    }
}
