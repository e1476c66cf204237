/*
 * Opens a direct conversation with a contact through the API; a failure shows a localized
 * snackbar, and a success reloads the list and opens the chat.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact

/**
 * @see [ConversationsScreen] 联系人发起私聊
 */
suspend fun createDirectConversation(
    appState: AppState,
    contact: Contact,
    onOpenChat: (Long, String) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.createDirect(contact.contactId)
        .onFailure { e ->
            snackbarHostState.showSnackbar(
                I18n.get("conversations.createConvFailed").replace("{msg}", e.toUserMessage())
            )
            // Returns from the whole function, so nothing after the snackbar runs on failure.
            return
        }.onSuccess { conversation ->
            appState.loadConversations()
            // Title order is a non-blank profile display name, then a non-blank conversation name,
            // then the fallback text with {id} replaced, for example by 42.
            val displayName = contact.profile?.displayName?.ifBlank { null }
                ?: conversation.name.ifBlank {
                    I18n.get("conversations.convFallbackName").replace("{id}", conversation.id.toString())
                }
            onOpenChat(conversation.id, displayName)
        }
}
