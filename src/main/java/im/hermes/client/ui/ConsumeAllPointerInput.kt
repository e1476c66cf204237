/*
 * Enters an await-event scope and swallows all pointer input for this element.
 */
package im.hermes.client.ui

import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.consumeAllPointerInput() {
  awaitPointerEventScope { consumeAllPointerEvents() }
}
