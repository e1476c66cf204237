/*
 * Accepts the pending incoming call by delegating to the suspending AppState method.
 */
package im.hermes.client.ui

import im.hermes.client.AppState

internal suspend fun acceptIncomingCall(appState: AppState) {
    appState.acceptIncomingCall()
}
