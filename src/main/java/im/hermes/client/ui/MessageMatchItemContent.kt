/*
 * Renders one row of the message search results in a lazy list. Each item pairs a matched message
 * with its conversation. Both, together with the keyword q, go to MessageMatchItem, and a divider
 * follows. The remembered click action is built from the conversation, group map, callbacks and
 * shared search-mode and query states, using the Alt action class.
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
import im.hermes.client.model.Conversation
import im.hermes.client.model.Group
import im.hermes.client.model.SearchMessage

class MessageMatchItemContent(
    private val items: List<Pair<SearchMessage, Conversation>>,
    private val q: String,
    private val appState: AppState,
    private val groupByConvId: Map<Long, Group>,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val onOpenChat: (Long, String) -> Unit,
    private val searchModeDelegate: MutableState<Boolean>,
    private val queryDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Destructures the pair at the index, which must lie within items.
        val (msg, conv) = items[index]
        val mediaClient = appState.api.mediaClient
        // The click action is rebuilt only when one of its captured inputs changes
        val onClick = remember(groupByConvId, onOpenGroupDetail, onOpenChat, conv) {
            // q is not captured by this action, so a changed keyword alone does not rebuild it.
            OpenConversationAndExitSearchAltAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail, searchMode = searchModeDelegate, query = queryDelegate)
        }
        MessageMatchItem(
            msg = msg,
            conv = conv,
            keyword = q,
            mediaClient = mediaClient,
            onClick = onClick,
        )
        // Same 80 dp start inset as the conversation rows.
        HorizontalDivider(modifier = Modifier.padding(start = 80.dp), thickness = 0.6.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }

}
