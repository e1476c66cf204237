/*
 * Applies pinch zoom and pan to the scale and offset states, keeping scale between 1x and 5x. Each
 * gesture reads pointer events until every finger lifts. Events are consumed only while pinching
 * or zoomed in, so a single finger at 1x is left for other handlers.
 */
package im.hermes.client.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged

// ── Pinch-zoom/pan handler ────────────────────────────────────────────────────

class PinchZoomPanHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Only consume zoom/pan when pinching or already zoomed in.
            awaitFirstDown(requireUnconsumed = false)
            do {
                val event = awaitPointerEvent()
                // Two or more pressed pointers count as a pinch.
                val fingranger = event.changes.count { it.pressed } >= 2
                if (fingranger || scale.value > 1f) {
                    val zoom = event.calculateZoom()
                    // Example: scale 4 with zoom 1.5 gives 6, which is clamped to 5; pinching out
                    // below 1 stops at 1.
                    scale.value = (scale.value * zoom).coerceIn(1f, 5f)
                    // Pan builds up only while zoomed; once back at 1x the offset resets, so the
                    // content recenters.
                    offset.value = if (scale.value > 1f) offset.value + event.calculatePan() else Offset.Zero
                    // Consume moved pointers while actively zooming/panning
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                }
                // At 1x with a single finger nothing is consumed
            } while (event.changes.any { it.pressed })
        }
    }
}
