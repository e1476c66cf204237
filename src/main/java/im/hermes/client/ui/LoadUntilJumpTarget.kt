/*
 * Loads messages up to a target sequence and records it as the pending jump only when loading
 * reports success.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState

internal suspend fun loadUntilJumpTarget(
        appState: AppState,
        convId: Long,
        targetSeq: Long,
        pendingJumpSeq: MutableState<Long?>
) {
    val loaded = appState.loadMessagesUntilSeq(convId, targetSeq)
    if (loaded) pendingJumpSeq.value = targetSeq
}
