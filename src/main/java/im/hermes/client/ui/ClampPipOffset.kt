/*
 * Pulls a picture-in-picture offset back inside its parent's bounds and writes the clamped
 * position into the shared offset state.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal fun clampPipOffset(
  parentWidthPx: Float,
  parentHeightPx: Float,
  pipWidthPx: Float,
  pipHeightPx: Float,
  offset: MutableState<Offset>,
) {
  if (!(parentWidthPx > 0f && parentHeightPx > 0f)) return
  // For example, with a parent 1080 wide and a pip 300 wide, x is limited to 0..780, and a pip
  // wider than its parent pins x to 0.
  val clampedX = offset.value.x.coerceIn(0f, (parentWidthPx - pipWidthPx).coerceAtLeast(0f))
  val clampedY = offset.value.y.coerceIn(0f, (parentHeightPx - pipHeightPx).coerceAtLeast(0f))
  offset.value = Offset(clampedX, clampedY)
}
