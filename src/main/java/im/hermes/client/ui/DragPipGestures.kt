/*
 * Moves the picture-in-picture window by each drag delta, clamps the result to the parent bounds
 * and stores it in the shared offset state.
 */
package im.hermes.client.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.dragPipGestures(
  parentWidthPx: Float,
  pipWidthPx: Float,
  parentHeightPx: Float,
  pipHeightPx: Float,
  offset: MutableState<Offset>,
) {
  detectDragGestures { _, dragAmount ->
    val newX = (offset.value.x + dragAmount.x).coerceIn(0f, (parentWidthPx - pipWidthPx).coerceAtLeast(0f))
    val newY = (offset.value.y + dragAmount.y).coerceIn(0f, (parentHeightPx - pipHeightPx).coerceAtLeast(0f))
    offset.value = Offset(newX, newY)
  }
}
