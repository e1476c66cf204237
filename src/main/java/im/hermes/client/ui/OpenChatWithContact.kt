/*
 * Suspending form of opening a direct chat: it picks a title the same way, creates the
 * conversation and passes its id to onOpenChat, which is called only on success.
 */
package im.hermes.client.ui

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact

suspend fun openChatWithContact(
    contact: Contact,
    appState: AppState,
    onOpenChat: (conversationId: Long, title: String) -> Unit,
) {
    val displayName = contact.profile?.displayName
        ?.takeIf { it.isNotBlank() }
        ?: run { I18n.get("contacts.userFallback").replace("{n}", contact.contactId.toString()) }
    appState.api.createDirect(contact.contactId).onSuccess { convo ->
        onOpenChat(convo.id, displayName)
    }
}
