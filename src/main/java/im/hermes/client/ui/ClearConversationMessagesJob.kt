/*
 * Clears every message of one conversation by passing its id to the shared application state.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Conversation

/**
 * @see [ConversationsScreen] 清空消息
 */
suspend fun clearConversationMessages(appState: AppState, conv: Conversation) {
    appState.clearConversationMessages(conv.id)
}
