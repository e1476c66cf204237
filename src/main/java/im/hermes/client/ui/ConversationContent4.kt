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
 * Row content for the conversation list: adds draft text, a contact alias and a long-click action
 * to each conversation row.
 */
class ConversationContent4(
    private val items: List<Conversation>,
    private val appState: AppState,
    private val groupByConvId: Map<Long, GroupInfo>,
    private val onOpenGroupDetail: (Long) -> Unit,
    private val onOpenChat: (Long?, Conversation?) -> Unit,
    private val onOpenUserProfile: (Long) -> Unit,
    private val convActionTargetDelegate: MutableState<Conversation?>,
    private val draftsDelegate: State<Map<Long, String>>,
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
            composer.startReplaceGroup(-923076890)
            val mediaClient = appState.api.mediaClient
            // The click action is rebuilt only when one of its captured inputs changes
            val clickInvalid = composer.changedInstance(groupByConvId) or composer.changed(onOpenGroupDetail) or
                composer.changed(onOpenChat) or composer.changedInstance(conv)
            var onClick = composer.rememberedValue()
            if (clickInvalid || onClick === Composer.Empty) {
                onClick = ConversationsScreenOpenChatAction(conv = conv, groupByConvId = groupByConvId, onOpenChat = onOpenChat, onOpenGroupDetail = onOpenGroupDetail)
                composer.updateRememberedValue(onClick)
            }
            // The long-click action depends only on conv; convActionTargetDelegate is captured but
            // not checked.
            val longClickInvalid = composer.changedInstance(conv)
            // Second remembered slot in this group; it must stay after the click slot or the two
            // values swap.
            var onLongClick = composer.rememberedValue()
            if (longClickInvalid || onLongClick === Composer.Empty) {
                onLongClick = ConversationsScreenProfileAction(conv = conv, convActionTargetDelegate = convActionTargetDelegate)
                composer.updateRememberedValue(onLongClick)
            }
            ConversationItem(
                conv = conv,
                mediaClient = mediaClient,
                onClick = onClick as () -> Unit,
                onAvatarClick = onOpenUserProfile,
                onLongClick = onLongClick as () -> Unit,
                draftOverride = draftsDelegate.value[conv.id],
                friendAlias = if (conv.type != 2) contactsDelegate.value.find { (it.contactId == conv.otherUserId) }?.alias else null,
                composer,
                0,
                0,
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
