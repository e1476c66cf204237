/*
 * Starts the contact, block-list and group reloads as three concurrent child jobs of the given
 * scope, and suspends until all three have completed.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal class ContactsLoader(private val appState: AppState) {
    suspend fun load(scope: CoroutineScope) {
        val jobs = listOf(
            scope.launch { reloadContacts(appState) },
            scope.launch { reloadBlockList(appState) },
            scope.launch { appState.loadGroups() }
        )
        jobs.joinAll()
    }
}
