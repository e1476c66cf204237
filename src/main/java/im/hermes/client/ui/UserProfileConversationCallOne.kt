/*
 * Starts a call in a conversation, passing the fixed value 1.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

internal suspend fun conversationCallOne(appState: AppState, convId: Long) {
    appState.startConversationCall(convId, 1)
}
