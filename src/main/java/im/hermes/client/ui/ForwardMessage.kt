/*
 * Works out the name to credit a forwarded message to, then passes it with the message, source
 * conversation and targets to performForward.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import im.hermes.client.model.UserProfile

internal suspend fun forwardMessage(
        fm: Message,
        appState: AppState,
        convId: Long,
        targetConvs: List<Conversation>,
        currentUser: State<UserProfile?>,
        senderProfiles: MutableState<Map<Long, UserProfile>>
) {
    // The current user's own display name is used as is, even if blank. Other senders with a blank
    // or unknown profile get the localized user label, with {n} replaced by their sender id.
    val senderName =
            if (currentUser.value?.id == fm.senderId) {
                currentUser.value?.displayName ?: ""
            } else {
                senderProfiles.value[fm.senderId]?.displayName?.takeIf { it.isNotBlank() }
                        ?: I18n["chat.userN"].replace("{n}", fm.senderId.toString())
            }
    performForward(appState, convId, fm, targetConvs, senderName)
}
