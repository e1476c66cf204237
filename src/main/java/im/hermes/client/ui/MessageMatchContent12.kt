package im.hermes.client.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.model.Conversation
import im.hermes.client.model.SearchMessage
import kotlin.jvm.functions.Function4

/**
 * Row content for a lazy list of search hits: each entry pairs a matched message with its
 * conversation, drawn as a match item followed by a divider.
 */
class MessageMatchContent12(
    private val items: List<Pair<SearchMessage, Conversation>>,
    private val q: String,
    private val appState: AppState,
    private val groupByConvId: Map<Long, GroupInfo>,
    private val onOpenGroupDetail: (Long) -> Unit,
    private val onOpenChat: (Long?, Conversation?) -> Unit,
    private val searchModeDelegate: MutableState<Boolean>,
    private val queryDelegate: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 1-2 of changed carry what the caller already knows about scope (4 changed, 2 same);
        // the composer is asked only when the caller left both bits clear.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Same scheme for index in bits 4-5: 32 means changed, 16 means same, and the composer is
        // asked only when neither is set.
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked value is 146, e.g. scope same (2) plus index
        // same (16) plus 128; any change bit or the force bit 1 makes it run.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if index is outside items, so the list must match the item count the lazy
            // list was built with.
            val (msg, conv) = items[index]
            composer.startReplaceGroup(1891213713)
            // Fetched again on every recomposition of the row; it is not remembered.
            val mediaClient = appState.api.mediaClient
            // The click action is rebuilt only when one of its captured inputs changes
            val invalid = composer.changedInstance(groupByConvId) or composer.changed(onOpenGroupDetail) or
                composer.changed(onOpenChat) or composer.changedInstance(conv)
            // Remembered slots are read by position, so the order of remember reads in this group
            // must stay fixed.
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                // searchModeDelegate and queryDelegate are captured but not part of the check, so
                // a new holder instance alone does not rebuild the action.
                onClick = ConversationsScreenMessageAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail, searchModeDelegate = searchModeDelegate, queryDelegate = queryDelegate)
                composer.updateRememberedValue(onClick)
            }
            MessageMatchItem(
                msg = msg,
                conv = conv,
                keyword = q,
                mediaClient = mediaClient,
                onClick = onClick as () -> Unit,
                composer,
                0,
            )
            HorizontalDivider(modifier = Modifier.padding(start = 80.dp), thickness = 0.6.dp, color = MaterialTheme.colorScheme.outlineVariant, composer, 54, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the row's previous output when nothing it depends on changed.
            composer.skipToGroupEnd()
        }
    }

}
