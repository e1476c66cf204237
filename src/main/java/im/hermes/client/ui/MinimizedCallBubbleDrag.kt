/*
 * Drag handling for the minimized call bubble, treated as a square of bubbleSizePx per side, where
 * each drag delta is added to the shared offset state and each axis is clamped separately.
 */
package im.hermes.client.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Moves the minimized bubble by the drag amount, keeping it inside its parent
internal suspend fun PointerInputScope.dragMinimizedCallBubble(
  parentWidthPx: Float,
  bubbleSizePx: Float,
  parentHeightPx: Float,
  offset: MutableState<Offset>,
) {
  detectDragGestures { _, dragAmount ->
    val newX = (offset.value.x + dragAmount.x).coerceIn(0f, parentWidthPx - bubbleSizePx)
    val newY = (offset.value.y + dragAmount.y).coerceIn(0f, parentHeightPx - bubbleSizePx)
    offset.value = Offset(newX, newY)
  }
}
