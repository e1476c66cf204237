/*
 * Flips a conversation's mute flag through the API and reloads the conversation list only when
 * that call succeeds.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Conversation

/**
 * @see [ConversationsScreen] 免打扰
 */
suspend fun muteConversation(appState: AppState, conv: Conversation) {
    val id = conv.id
    appState.api.muteConversation(id, !conv.isMuted)
        .onSuccess { appState.loadConversations() }
}
