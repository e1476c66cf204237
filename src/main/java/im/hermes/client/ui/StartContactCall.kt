/*
 * Starts a call with a contact by opening a direct conversation and then calling into it. On
 * failure, errorMsg gets a localized message with {msg} replaced; errorMsg is cleared first.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Contact

internal suspend fun startContactCall(appState: AppState, contact: Contact, errorMsg: MutableState<String?>, callType: Int) {
    errorMsg.value = null
    appState.api.createDirect(contact.contactId).fold(
        onSuccess = { conversation ->
            appState.startConversationCall(
                convId = conversation.id,
                callType = callType,
            )
        },
        onFailure = { errorMsg.value = I18n.get("call.startCallFailed").replace("{msg}", it.toUserMessage()) },
    )
}
