/*
 * Delegates joining a conversation's group call to the app state.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

private suspend fun joinGroupCallForChat(appState: AppState, conversationId: Long) = appState.joinGroupCall(conversationId)
