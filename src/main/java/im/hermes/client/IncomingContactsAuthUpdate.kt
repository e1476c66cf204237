/*
 * Fetches incoming contacts for the given auth context and publishes them to state only if that
 * context is still current when the auth transition lock is held.
 */
package im.hermes.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class IncomingContactsAuthUpdate(
    private val state: AppState,
    private val context: AppState.E2EEAuthContext
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null result ends the update with no state change.
        val result = state.pinnedAuthRequest(context) { authContext ->
            authContext.api.getIncomingContacts(token = authContext.accessToken)
        } ?: return
        state.authTransitionMutex.withLock {
            if (state.e2eeAuthContextIsCurrent(result.context)) {
                state._incomingContacts.value = result.value.contacts
            }
        }
    }
}
