package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun OpenChatAction(
    contact: Contact,
    appState: AppState,
    onOpenChat: (conversationId: Long, title: String) -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    scope.launch {
        // Same fallback as openChatWithContact: a null or blank name becomes the localized label
        // with the contact id.
        val displayName = contact.profile?.displayName
            ?.takeIf { it.isNotBlank() }
            ?: run { I18n.get("contacts.userFallback").replace("{n}", contact.contactId.toString()) }
        appState.api.createDirect(contact.contactId).onSuccess { convo ->
            onOpenChat(convo.id, displayName)
        }.onFailure { e ->
            val msg = I18n.get("contacts.openChatFailed").replace("{n}", toUserMessage(e))
            // showSnackbar suspends until the snackbar is dismissed, keeping this coroutine alive
            // until then.
            snackbarHostState.showSnackbar(
                message = msg,
            )
        }
    }
}
