package im.hermes.client.ui

import im.hermes.client.AppState

/** Reload the contact list. */
suspend fun reloadContacts(appState: AppState) {
    // Suspends until AppState.loadContacts finishes. All loading behaviour lives there.
    appState.loadContacts()
}
