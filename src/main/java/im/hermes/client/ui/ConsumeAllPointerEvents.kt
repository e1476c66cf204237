/*
 * Consumes every pointer change in an endless loop until the coroutine is cancelled.
 */
package im.hermes.client.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.consumeAllPointerEvents() {
  while (true) {
    val event = awaitPointerEvent()
    event.changes.forEach { it.consume() }
  }
}
