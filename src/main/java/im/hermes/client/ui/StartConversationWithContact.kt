/*
 * Requests a direct conversation and, only on success, starts a call of the given type in it.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.model.Contact

suspend fun startConversationWithContact(
    appState: AppState,
    contact: Contact,
    type: Int,
) {
    appState.api.createDirect(contact.contactId).onSuccess { convo ->
        appState.startConversationCall(convo.id, type)
    }
}
