/*
 * Pins a message by its seq and reports any failure as a transient user-facing message.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message

internal suspend fun pinAndReport(appState: AppState, convId: Long, msg: Message) {
    appState.api.pinMessage(convId, msg.seq).onFailure { e ->
        appState.emitTransient(e.toUserMessage())
    }
}
