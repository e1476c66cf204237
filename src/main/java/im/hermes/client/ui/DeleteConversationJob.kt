/*
 * Deletes one conversation by handing its id to the shared application state.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Conversation

/**
 * @see [ConversationsScreen] 删除会话
 */
suspend fun deleteConversation(appState: AppState, conv: Conversation) {
    appState.deleteConversation(conv.id)
}
