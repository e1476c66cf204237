package im.hermes.client.ui

import im.hermes.client.AppState
import kotlinx.coroutines.delay

/**
 * Best-effort typing ping; failures are ignored. Waits 3 s afterwards
 * before returning.
 */
internal suspend fun sendTypingPing(appState: AppState, convId: Long) {
    runCatching { appState.api.sendTyping(convId) }
    // A caller awaiting this cannot start another ping sooner than 3 s later.
    delay(3_000)
}
