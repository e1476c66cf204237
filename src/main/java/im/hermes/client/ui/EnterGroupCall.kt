/*
 * Joins the call of the group's conversation, chosen by its convId.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Group

internal suspend fun enterGroupCall(
    appState: AppState,
    group: Group,
) {
    appState.joinGroupCall(group.convId)
}
