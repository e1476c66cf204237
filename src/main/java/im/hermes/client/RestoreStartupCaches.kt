/*
 * Restores cached conversations, contacts and drafts at startup without overwriting anything
 * already loaded or set by an authenticated session.
 */
package im.hermes.client

import im.hermes.client.db.LocalStore

import kotlinx.coroutines.sync.withLock

// Fills empty in-memory state from the local cache, as long as the startup slot is still current and unauthenticated.
internal suspend fun restoreStartupCaches(state: AppState, store: LocalStore, startupSlot: AppState.E2EEAuthSlot) {
    // Any exception from loading is swallowed here, and in that case nothing is restored.
    runCatching {
        val cachedConversations = store.loadConversations()
        val cachedContacts = store.loadContacts()
        val cachedDrafts = store.loadAllDrafts()
        // All three loads finish before the mutex is taken, so it is held only for the checks and
        // assignments.
        state.authTransitionMutex.withLock {
            if (state.e2eeAuthSlot.value === startupSlot && startupSlot.context == null) {
                if (cachedConversations.isNotEmpty() && state._conversations.value.isEmpty()) {
                    state._conversations.value = cachedConversations
                }
                if (cachedContacts.isNotEmpty() && state._contacts.value.isEmpty()) {
                    state._contacts.value = cachedContacts
                }
                if (cachedDrafts.isNotEmpty() && state._drafts.value.isEmpty()) {
                    state._drafts.value = cachedDrafts
                }
            }
        }
    }
}
