/*
 * Emits one lazy-list row per filtered conversation, with a click handler built from the group map
 * and navigation callbacks, and dividers between rows.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.Conversation
import im.hermes.client.model.Group

fun LazyListScope.conversationItems(
    filteredConversations: List<Conversation>,
    appState: AppState,
    groupByConvId: Map<Long, Group>,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenChat: (Long, Conversation) -> Unit,
    onOpenUserProfile: (Long) -> Unit,
) {
    // Keyed by conversation id through conversationItemKey.
    itemsIndexed(filteredConversations, key = conversationItemKey) { index, conv ->
        ConversationItem(
            conv,
            appState.api.mediaClient,
            onClick = remember(groupByConvId, onOpenGroupDetail, onOpenChat, conv) {
                // Remembered on its inputs, so the handler is rebuilt only when one of them
                // changes.
                conversationClick(
                    conv = conv,
                    groupByConvId = groupByConvId,
                    onOpenChat = onOpenChat,
                    onOpenGroupDetail = onOpenGroupDetail,
                )
            },
            onAvatarClick = onOpenUserProfile
        )
        // With three rows, indices 0 and 1 get a divider and the last row does not.
        if (index < filteredConversations.lastIndex) {
            RowDivider(start = 80)
        }
    }
}
