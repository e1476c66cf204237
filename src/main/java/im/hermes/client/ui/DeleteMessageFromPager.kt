/*
 * Deletes a message on the server. Only on success does it mark the seq deleted locally with "all"
 * and drop every pager item with that seq.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Message

internal suspend fun deleteMessageFromPager(appState: AppState, convId: Long,
    message: Message, activePager: MediaPager) {
    appState.api.deleteMessage(convId, message.seq).onSuccess {
        appState.markMessageDeletedLocally(convId, message.seq, "all"); activePager.items.removeAll { it.seq == message.seq }
    }
}
