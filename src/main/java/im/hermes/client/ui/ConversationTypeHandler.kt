/*
 * Starts a call of the chosen type with one contact by first obtaining a direct conversation for
 * it.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for conversation type selection.
 */
internal class ConversationTypeHandler(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val contact: Contact
) : (Int) -> Unit {
    override fun invoke(type: Int) {
        scope.launch {
            // Runs in the given scope, off the caller; only a successful result starts the call,
            // with the conversation's id and the unchanged type.
            appState.api.createDirect(contact.contactId)
                .onSuccess { conv ->
                    appState.startConversationCall(conv.id, type)
                }
        }
    }
}
