/*
 * Handler that runs openConv for its stored conversation and then resets the shared search state,
 * switching search mode off and blanking the query.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.model.Conversation
import im.hermes.client.model.Group

/** @see [ConversationsScreen] openConv */
class OpenConversationAndExitSearchAltAction(
    private val conv: Conversation,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenChat: (Long, String) -> Unit,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val searchMode: MutableState<Boolean>,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        openConv(groupByConvId, onOpenChat, onOpenGroupDetail, conv)
        // Both writes go to MutableState objects owned by the caller, so Compose readers of them
        // see the reset.
        searchMode.value = false
        query.value = ""
    }
}
