/*
 * Toggles a conversation's pinned flag through the API, refreshing the conversation list only
 * after a successful call.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Conversation

/**
 * @see [ConversationsScreen] 置顶会话
 */
suspend fun pinConversation(appState: AppState, conv: Conversation) {
    val id = conv.id
    appState.api.pinConversation(id, !conv.isPinned)
        .onSuccess { appState.loadConversations() }
}
