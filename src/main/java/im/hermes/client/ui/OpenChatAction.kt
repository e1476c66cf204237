/*
 * Packs opening a direct chat into a no-argument function object, so it can be passed wherever a
 * click callback is expected. Each call launches a coroutine that picks a title, requests the
 * conversation, and then either hands the id and title to onOpenChat or shows a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for opening a chat with a contact.
 */
internal class OpenChatAction(
    private val scope: CoroutineScope,
    private val contact: Contact,
    private val appState: AppState,
    private val onOpenChat: (Long, String) -> Unit,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A missing or blank profile name falls back to the localized label, with {n} replaced
            // by the contact id.
            val displayName = contact.profile?.displayName?.takeIf { it.isNotBlank() }
                ?: I18n.get("contacts.userFallback")
                    .replace("{n}", contact.contactId.toString())
            appState.api.createDirect(contact.contactId)
                .onSuccess { conv ->
                    onOpenChat(conv.id, displayName)
                }
                .onFailure { error ->
                    snackbarHostState.showSnackbar(
                        I18n.get("contacts.openChatFailed")
                            .replace("{n}", error.toUserMessage())
                    )
                }
        }
    }
}
