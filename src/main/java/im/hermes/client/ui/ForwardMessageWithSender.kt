/*
 * Works out the sender name of a message, then forwards it with that name to the target
 * conversations.
 */
package im.hermes.client.ui

import androidx.compose.runtime.State
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import im.hermes.client.model.UserProfile

internal suspend fun forwardMessageWithSender(fm: Message, appState: AppState, convId: Long,
    targetConvs: List<Conversation>, currentUser: State<UserProfile?>) {
    // Own messages take the current display name, or an empty string. Others take a non-blank
    // cached name, else chat.userN with {n} as the id, so sender 42 gives "42" in place of {n}.
    val senderName = if (fm.senderId == currentUser.value?.id)
        currentUser.value?.displayName ?: "" else appState.profileCache.value[fm.senderId]?.displayName?.takeIf { it.isNotBlank() }
        ?: I18n.get("chat.userN").replace("{n}", fm.senderId.toString())
    performForward(appState, convId, fm, targetConvs, senderName)
}
