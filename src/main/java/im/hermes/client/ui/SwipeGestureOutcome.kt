/*
 * Sorts a gesture that starts at down into tap, scroll or drag, adding that pointer's movement to
 * the shared accumX and accumY refs, which keep their totals for the caller after the function
 * returns.
 */
package im.hermes.client.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/** Читает события указателя после [down] и решает: "tap", "scroll" или "drag". */
internal class SwipeGestureOutcome(
    private val accumX: Ref.FloatRef,
    private val accumY: Ref.FloatRef,
    private val slop: Float,
    private val isMine: Boolean,
    private val onReply: (() -> Unit)?,
    private val down: PointerInputChange,
) {
    suspend fun AwaitPointerEventScope.outcome(): String {
        while (true) {
            val event = awaitPointerEvent()
            // If the pointer is released, or an event arrives without the down pointer, the
            // gesture ends as a tap.
            val change = event.changes.firstOrNull { it.id == down.id } ?: return "tap"
            if (!change.pressed) return "tap"
            val delta = change.positionChange()
            accumX.element += delta.x
            accumY.element += delta.y
            // Vertical movement wins ties: with slop 8, accumX 3 and accumY -10, this returns
            // scroll before the drag check runs.
            if (abs(accumY.element) > slop && abs(accumY.element) >= abs(accumX.element)) {
                return "scroll"
            }
            // Own messages drag left (negative X); other messages drag right.
            val onHorizontalPath = if (isMine) accumX.element < 0f else accumX.element > 0f
            if (onReply != null && onHorizontalPath && abs(accumX.element) > slop) {
                change.consume()
                return "drag"
            }
        }
    }
}
