/*
 * Fetches the contacts list for the given auth context. Under the auth transition lock, it puts
 * the list into state and the local store only if that context is still current.
 */
package im.hermes.client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class ContactsAuthSave(
    private val state: AppState,
    private val context: AppState.E2EEAuthContext
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = state.pinnedAuthRequest(context) { authContext ->
            authContext.api.getContacts(token = authContext.accessToken)
        } ?: return
        // Holding the lock across the check and the writes keeps the context from changing between
        // them.
        state.authTransitionMutex.withLock {
            if (state.e2eeAuthContextIsCurrent(result.context)) {
                state._contacts.value = result.value.contacts
                state.localStore?.saveContacts(
                    result.value.contacts,
                    result.context.userId,
                    result.context.authLineage
                )
            }
        }
    }
}
