/*
 * Renders one call-history entry of a lazy list by index, drawing consecutive rows as a single
 * rounded card. Corner rounding, outer padding and dividers depend on whether the row is first or
 * last. Redialling reports a missing conversation through errorMsg; otherwise it clears the error
 * and starts the call on the given scope.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Call
import im.hermes.client.model.UserProfile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class IndexedItemContent(
    private val items: List<Call>,
    private val currentUserId: Long,
    private val callHistory: State<List<Call>>,
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val profileCache: MutableState<Map<Long, UserProfile>>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val call = items[index]
        val otherUserId = call.otherUserIdOf(currentUserId)
        val isFirst = index == 0
        // Lastness is taken from callHistory rather than items. For example, with five calls,
        // index 4 gets rounded bottom corners, 14dp bottom padding and no divider.
        val isLast = index == callHistory.value.lastIndex

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(start = 0.dp, top = if (isFirst) 6.dp else 0.dp, end = 0.dp, bottom = if (isLast) 14.dp else 0.dp),
        ) {
            // Only the first row rounds its top corners and only the last rounds its bottom ones,
            // so stacked rows read as one card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = if (isFirst) 16.dp else 0.dp, topEnd = if (isFirst) 16.dp else 0.dp, bottomStart = if (isLast) 16.dp else 0.dp, bottomEnd = if (isLast) 16.dp else 0.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            ) {
                // A convId of 0 counts as having no conversation, so redial shows an error instead
                // of starting a call. Otherwise the old error is cleared before the call launches.
                CallHistoryRow(
                    call = call,
                    currentUserId = currentUserId,
                    profile = profileCache.value[otherUserId],
                    mediaClient = appState.api.mediaClient,
                    onRedial = {
                        if (call.convId == 0L) { errorMsg.value = I18n.get("call.redialMissingConvError"); return@CallHistoryRow }
                        scope.launch { errorMsg.value = null; appState.startConversationCall(call.convId, call.callType) }
                    },
                )
                if (!isLast) RowDivider(start = 74)
            }
        }
    }
}
