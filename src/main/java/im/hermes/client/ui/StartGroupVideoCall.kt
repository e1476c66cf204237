/*
 * Starts a call on the group's conversation, passing call type 2.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Group

/** 以类型 2 发起群聊会话通话。 */
suspend fun startGroupVideoCall(appState: AppState, group: Group) {
    appState.startConversationCall(group.convId, 2)
}
