/*
 * Starts a call in the conversation through the app state, always passing 1 as the second
 * argument.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

internal suspend fun startChatCall(
    appState: AppState,
    convId: Long,
) {
    appState.startConversationCall(convId, 1)
}
