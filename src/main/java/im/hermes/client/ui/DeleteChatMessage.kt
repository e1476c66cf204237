/*
 * Asks the API to delete the message by its seq, and marks it deleted locally with scope "all"
 * only when the call succeeds.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message

internal suspend fun deleteChatMessage(
    appState: AppState,
    convId: Long,
    message: Message,
) {
    val result = appState.api.deleteMessage(convId, message.seq)
    if (result.isSuccess) {
        appState.markMessageDeletedLocally(convId, message.seq, "all")
    }
}
