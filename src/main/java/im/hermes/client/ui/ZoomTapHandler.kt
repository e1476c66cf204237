/*
 * Handles taps on the media: a double tap switches between 1x and 2.5x zoom, and a single tap
 * flips the controls state.
 */
package im.hermes.client.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// ── Zoom tap handler ──────────────────────────────────────────────────────────

class ZoomTapHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
    private val controls: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { _ ->
                if (scale.value > 1f) {
                    // The offset is reset together with the scale, so the content returns
                    // centered.
                    scale.value = 1f; offset.value = Offset.Zero
                } else {
                    // The offset is left unchanged when zooming in.
                    scale.value = 2.5f
                }
            },
            onTap = { controls.value = !controls.value }
        )
    }
}
