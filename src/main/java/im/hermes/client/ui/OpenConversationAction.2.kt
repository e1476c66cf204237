package im.hermes.client.ui

import im.hermes.client.model.Conversation
import im.hermes.client.model.Group

/**
 * Holds everything openConv needs, so a click can run it later with no arguments.
 */
private class OpenConversationAction(
    private val conv: Conversation,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenChat: (convId: Long, title: String) -> Unit,
    private val onOpenGroupDetail: (Group) -> Unit
) : () -> Unit {
    override fun invoke() {
        openConv(groupByConvId, onOpenChat, onOpenGroupDetail, conv)
    }
}
