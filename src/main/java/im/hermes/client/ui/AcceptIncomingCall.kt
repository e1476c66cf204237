package im.hermes.client.ui

import im.hermes.client.AppState

/**
 * Must run in a coroutine, as this function is suspend.
 */
private suspend fun acceptIncomingCall(appState: AppState) {
    appState.acceptIncomingCall()
}
