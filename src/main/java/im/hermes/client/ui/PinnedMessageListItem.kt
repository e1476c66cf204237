/*
 * Renders one pinned-message row: a preview headline, an accent bar and an unpin button, then a
 * divider. Tapping the row calls onJump and tapping the button calls onUnpin, each with that row's
 * message id.
 */
package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * One row of the pinned-messages sheet: a preview of the message, tap-to-jump, with an unpin button.
 */
internal class PinnedMessageListItem(
    private val items: List<Long>,
    private val onJump: (Long) -> Unit,
    private val resolvePreview: (Long) -> String?,
    private val onUnpin: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val messageId = items[index]
        ListItem(
            headlineContent = { PinnedMessagePreview(resolvePreview, messageId) },
            leadingContent = ChatScreenComposableSingletons.accentBar,
            trailingContent = {
                IconButton(
                    onClick = { onUnpin(messageId) },
                    content = ChatScreenComposableSingletons.pinnedListUnpinIcon,
                )
            },
            modifier = Modifier
                .clickable(onClick = { onJump(messageId) }),
        )
        // The divider is drawn after every row, including the last.
        HorizontalDivider()
    }
}
