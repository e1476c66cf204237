/*
 * Creates a direct conversation with a user, reloads the conversation list and opens the chat, or
 * shows the error in a snackbar.
 */
package im.hermes.client.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.UserProfile

internal suspend fun createConversationFromProfile(
    appState: AppState,
    userId: Long,
    onOpenChat: (conversationId: Long, conversationName: String) -> Unit,
    profileState: MutableState<UserProfile?>,
    snackbarHostState: SnackbarHostState,
) {
    appState.api.createDirect(userId).onSuccess { conv ->
        appState.loadConversations()
        // The chat title is the profile's display name, or, when that is blank, a localized
        // fallback with the profile id in place of {n}; profileState must be non-null here.
        onOpenChat(conv.id, profileState.value!!.displayName.ifBlank {
            I18n.get("userProfile.userFallbackName").replace("{n}", profileState.value!!.id.toString())
        })
    }.onFailure { e ->
        snackbarHostState.showSnackbar(
            I18n.get("userProfile.createConvFailed").replace("{n}", e.toUserMessage())
        )
    }
}
