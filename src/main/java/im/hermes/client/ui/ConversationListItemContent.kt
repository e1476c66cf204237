/*
 * Renders the conversation row at one index: it builds the tap and long-tap actions, looks up the
 * draft and, except for type 2 conversations, the matching contact's alias, passes them to
 * ConversationItem and draws an inset divider under the row. Drafts and contacts are read through
 * their State objects while composing, so a change to either recomposes the row.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import im.hermes.client.model.Group

/**
 * Row content for the conversation list: adds draft text, a contact alias and a long-click action
 * to each conversation row.
 */
class ConversationListItemContent(
    private val items: List<Conversation>,
    private val appState: AppState,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val onOpenChat: (Long, String) -> Unit,
    private val onOpenUserProfile: (Long) -> Unit,
    private val convActionTargetDelegate: MutableState<Conversation?>,
    private val draftsDelegate: State<Map<Long, String>>,
    private val contactsDelegate: State<List<Contact>>
) {
    /**
     * ConversationsScreen builds a new instance each time a row composes and calls it with the
     * item scope and the row index.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
        val conv = items[index]
        val mediaClient = appState.api.mediaClient
        // The click action is rebuilt only when one of its captured inputs changes
        val onClick = remember(groupByConvId, onOpenGroupDetail, onOpenChat, conv) {
            OpenConversationAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail)
        }
        // The long-click action depends only on conv; convActionTargetDelegate is captured but
        // not checked.
        val onLongClick = remember(conv) {
            SetConvActionTargetAction(conv = conv, convActionTarget = convActionTargetDelegate)
        }
        // A missing draft entry gives null, so ConversationItem falls back to the last message;
        // the alias comes from the first contact whose contactId equals otherUserId.
        ConversationItem(
            conv = conv,
            mediaClient = mediaClient,
            onClick = onClick,
            onAvatarClick = onOpenUserProfile,
            onLongClick = onLongClick,
            draftOverride = draftsDelegate.value[conv.id],
            friendAlias = if (conv.type != 2) contactsDelegate.value.find { (it.contactId == conv.otherUserId) }?.alias else null,
        )
        HorizontalDivider(modifier = Modifier.padding(start = 80.dp), thickness = 0.6.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }

}
