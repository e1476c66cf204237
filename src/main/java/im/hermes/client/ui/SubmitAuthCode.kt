package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n

/** Kick off an SMS / email code, then advance to the CodeEntry step on success. */
internal suspend fun submitAuthCode(
    appState: AppState,
    composedPhone: String,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    identifier: MutableState<IdentifierKind>,
    email: MutableState<String>,
    statusMsg: MutableState<String>,
    stepState: MutableState<AuthStep>,
) {
    loading.value = true
    error.value = ""

    // Any identifier kind other than Email sends the code to the composed phone number.
    val r = if (identifier.value == IdentifierKind.Email) {
        appState.api.sendEmailCode(email.value)
    } else {
        appState.api.sendCode(composedPhone)
    }
    r.onSuccess {
        statusMsg.value = I18n.get("auth.codeSentStatus")
        stepState.value = AuthStep.CodeEntry
    }
    r.onFailure { e ->
        error.value = I18n.get("auth.sendFailed").replace("{n}", e.message ?: "")
    }

    // Cleared after both success and failure so the form is usable again.
    loading.value = false
}
