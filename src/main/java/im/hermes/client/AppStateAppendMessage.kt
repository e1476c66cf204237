/*
 * Appends a received message to a conversation in state unless its E2EE auth context no longer
 * matches the current lineage; an E2EEGenerationChangedException also stops the append.
 */
package im.hermes.client

import im.hermes.client.model.Message

import kotlinx.coroutines.sync.withLock

internal suspend fun appendMessageAsync(state: AppState, owner: AppState.E2EEAuthContext?, convId: Long, msg: Message) {
    try {
        if (owner != null && state.e2eeAuthContextForLineage(owner) == null) {
            return
        }
        val message = state.toDisplayMessage(convId, msg, true, owner)
        if (owner == null) {
            state.appendMessageResolved(convId, message, null)
            return
        }
        state.authTransitionMutex.withLock {
            // The context is checked again under the mutex because it may have been replaced while
            // toDisplayMessage ran.
            if (state.e2eeAuthContextForLineage(owner) != null) {
                state.appendMessageResolved(convId, message, owner)
            }
        }
    } catch (e: E2EEGenerationChangedException) {
        // The message belongs to an outdated E2EE generation and is dropped.
    }
}
