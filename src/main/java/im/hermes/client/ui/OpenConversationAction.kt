/*
 * Wraps a fixed conversation and its callbacks as a no-argument function, so the screen can pass a
 * ready click handler that calls openConv.
 */
package im.hermes.client.ui

import im.hermes.client.model.Conversation
import im.hermes.client.model.Group

/** @see [ConversationsScreen] openConv */
class OpenConversationAction(
    private val conv: Conversation,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenChat: (Long, String) -> Unit,
    private val onOpenGroupDetail: (Group) -> Unit,
) : () -> Unit {
    override fun invoke() =
        openConv(groupByConvId, onOpenChat, onOpenGroupDetail, conv)
}
