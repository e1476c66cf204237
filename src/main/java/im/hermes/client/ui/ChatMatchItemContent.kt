/*
 * Renders one row of the conversation search results inside a lazy list. For each index it looks
 * up the conversation and builds a remembered click action from that conversation, the group map,
 * the open callbacks and the shared search-mode and query states. It then draws a ConversationItem
 * with an optional contact alias, followed by an inset divider.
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

class ChatMatchItemContent(
    private val items: List<Conversation>,
    private val appState: AppState,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val onOpenChat: (Long, String) -> Unit,
    private val onOpenUserProfile: (Long) -> Unit,
    private val searchModeDelegate: MutableState<Boolean>,
    private val queryDelegate: MutableState<String>,
    private val contactsDelegate: State<List<Contact>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws. For any conversation type other
        // than 2, friendAlias comes from the first contact whose contactId equals
        // conv.otherUserId, and it is null when no contact matches. Type 2 always gets null.
        val conv = items[index]
        val mediaClient = appState.api.mediaClient
        // The click action is rebuilt only when one of its captured inputs changes
        val onClick = remember(groupByConvId, onOpenGroupDetail, onOpenChat, conv) {
            OpenConversationAndExitSearchAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail, searchMode = searchModeDelegate, query = queryDelegate)
        }
        // onLongClick and draftOverride are left to their defaults
        ConversationItem(
            conv = conv,
            mediaClient = mediaClient,
            onClick = onClick,
            onAvatarClick = onOpenUserProfile,
            onLongClick = null,
            draftOverride = null,
            friendAlias = if (conv.type != 2) contactsDelegate.value.find { (it.contactId == conv.otherUserId) }?.alias else null,
        )
        // The divider starts 80 dp in from the start edge instead of spanning the full row width.
        HorizontalDivider(modifier = Modifier.padding(start = 80.dp), thickness = 0.6.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }

}
