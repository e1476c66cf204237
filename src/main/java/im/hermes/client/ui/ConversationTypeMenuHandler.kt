/*
 * Handles a menu choice by opening a direct conversation with the contact and starting a call of
 * the selected type in it.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for conversation type menu selection.
 */
internal class ConversationTypeMenuHandler(
    private val scope: CoroutineScope,
    private val appState: AppState,
    private val contact: Contact
) : (Int) -> Unit {
    override fun invoke(type: Int) {
        scope.launch {
            // The request runs in a coroutine; the call starts only once a conversation comes back
            // successfully.
            appState.api.createDirect(contact.contactId)
                .onSuccess { conv ->
                    appState.startConversationCall(conv.id, type)
                }
        }
    }
}
