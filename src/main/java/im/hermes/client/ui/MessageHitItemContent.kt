/*
 * Emits one lazy-list row per local message hit, showing its conversation's title, body and parsed
 * timestamp, and opening the message on click.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import im.hermes.client.AppState
import im.hermes.client.epochSecondsOfIso
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Conversation

fun LazyListScope.messageHitItems(
    appState: AppState,
    focusManager: FocusManager,
    onOpenMessage: (Long, String, Long) -> Unit,
    conversations: State<List<Conversation>>,
    messageHits: MutableState<List<AppState.LocalMessageHit>>,
) {
    // Rows are keyed by messageHitItemKey; the title is the conversation's name, or the localized
    // fallback with {id} replaced when the conversation isn't in the list or its name is blank,
    // e.g. convId 42 fills {id} with 42.
    itemsIndexed(messageHits.value, key = messageHitItemKey) { global, hit ->
        val convTitle = conversations.value.firstOrNull { it.id == hit.convId }?.name?.takeIf { it.isNotBlank() }
            ?: I18n.get("search.convFallbackName").replace("{id}", hit.convId.toString())
        MessageHitItem(
            title = convTitle,
            conversation = conversations.value.firstOrNull { it.id == hit.convId },
            body = hit.message.content,
            timestamp = epochSecondsOfIso(hit.message.createdAt),
            client = appState.api.mediaClient,
            onClick = remember(focusManager, onOpenMessage, hit, convTitle) {
                // Keyed on convTitle too, so a renamed conversation yields an action carrying the
                // new name.
                OpenMessageHitAction(
                    focusManager = focusManager,
                    onOpenMessage = onOpenMessage,
                    hit = hit,
                    convName = convTitle,
                )
            }
        )
        // Divider only between hits, never after the last.
        if (global < messageHits.value.lastIndex) {
            RowDivider(start = 80)
        }
    }
}
