/*
 * Starts a call in a conversation, passing the fixed value 2.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

internal suspend fun conversationCallTwo(appState: AppState, convId: Long) {
    appState.startConversationCall(convId, 2)
}
