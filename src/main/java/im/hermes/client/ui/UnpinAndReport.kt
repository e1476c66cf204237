/*
 * Unpins the message with the given seq and reports any failure as a transient user message.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

internal suspend fun unpinAndReport(appState: AppState, convId: Long, seqToUnpin: Long) {
    appState.api.unpinMessage(convId, seqToUnpin).onFailure { e ->
        appState.emitTransient(e.toUserMessage())
    }
}
