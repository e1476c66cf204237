/*
 * Sends a contact as a JSON-serialized card message of type "contact"; a successful send appends
 * the returned message to the conversation and reloads the conversation list, while a failure sets
 * a localized error.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact
import im.hermes.client.model.ContactCard
import kotlinx.serialization.json.Json

internal suspend fun sendContactCard(
    contact: Contact,
    appState: AppState,
    convId: Long,
    uploadError: MutableState<String?>,
) {
    // A blank alias falls back to the profile's display name, or to an empty string when there is
    // no profile.
    val cardAlias = contact.alias.ifBlank { contact.profile?.displayName ?: "" }
    val cardUsername = contact.profile?.username ?: ""
    val cardAvatar = contact.profile?.avatar ?: ""
    val cardPayload = Json.encodeToString(
        ContactCard.serializer(),
        ContactCard(
            userId = contact.contactId,
            displayName = cardAlias,
            username = cardUsername,
            avatarKey = cardAvatar,
        ),
    )
    val msgResult = appState.api.sendMessage(convId, cardPayload, "contact")
    if (msgResult.isSuccess) {
        val msg = msgResult.getOrThrow()
        appState.appendMessage(convId, msg)
        appState.loadConversations()
    }
    // The error text fills the {msg} placeholder in the localized template.
    msgResult.onFailure {
        uploadError.value = I18n.get("chat.sendFailed").replace("{msg}", it.toUserMessage())
    }
}
