package im.hermes.client.ui

import im.hermes.client.AppState

/** Reload the block list. */
suspend fun reloadBlockList(appState: AppState) {
    // Suspends until AppState.loadBlockList finishes. All loading behaviour lives there.
    appState.loadBlockList()
}
