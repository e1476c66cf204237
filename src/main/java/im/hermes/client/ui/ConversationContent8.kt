package im.hermes.client.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import kotlin.jvm.functions.Function4

/**
 * Conversation row variant with no drafts or long-click; the click action also captures the
 * search-mode and query state.
 */
class ConversationContent8(
    private val items: List<Conversation>,
    private val appState: AppState,
    private val groupByConvId: Map<Long, GroupInfo>,
    private val onOpenGroupDetail: (Long) -> Unit,
    private val onOpenChat: (Long?, Conversation?) -> Unit,
    private val onOpenUserProfile: (Long) -> Unit,
    private val searchModeDelegate: MutableState<Boolean>,
    private val queryDelegate: MutableState<String>,
    private val contactsDelegate: State<List<Contact>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val conv = items[index]
            composer.startReplaceGroup(-1952880946)
            val mediaClient = appState.api.mediaClient
            // The click action is rebuilt only when one of its captured inputs changes
            val invalid = composer.changedInstance(groupByConvId) or composer.changed(onOpenGroupDetail) or
                composer.changed(onOpenChat) or composer.changedInstance(conv)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                // searchModeDelegate and queryDelegate are captured but not checked, so only the
                // four checked inputs rebuild the action.
                onClick = ConversationsScreenGroupAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail, searchModeDelegate = searchModeDelegate, queryDelegate = queryDelegate)
                composer.updateRememberedValue(onClick)
            }
            // onLongClick and draftOverride are left to their defaults (default mask 48)
            ConversationItem(
                conv = conv,
                mediaClient = mediaClient,
                onClick = onClick as () -> Unit,
                onAvatarClick = onOpenUserProfile,
                onLongClick = null,
                draftOverride = null,
                friendAlias = if (conv.type != 2) contactsDelegate.value.find { (it.contactId == conv.otherUserId) }?.alias else null,
                composer,
                0,
                48,
            )
            HorizontalDivider(modifier = Modifier.padding(start = 80.dp), thickness = 0.6.dp, color = MaterialTheme.colorScheme.outlineVariant, composer, 54, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

}
