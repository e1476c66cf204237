/*
 * Builds the item lambda for a multi-select forward list, where each call renders the conversation
 * at `items[index]` as one tappable row. All rows share the `selected` map, keyed by conversation
 * id. Only the presence of a key marks a row as chosen; the stored value is ignored. Because the
 * map is snapshot state, a tap that changes it recomposes the row, which then redraws its check
 * icon and tint.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr
import im.hermes.client.model.Conversation
import im.hermes.client.ui.theme.avatarColorFor

/**
 * 多选转发对话框：联系人列表项；点击切换选中态。
 */
@Composable
internal fun ForwardPickerItem(
    items: List<Conversation>,
    selected: SnapshotStateMap<Long, Boolean>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val conv = items[index]
        val title = conv.name.ifBlank {
            // A blank name falls back to a translated template with `{n}` replaced by the id. For
            // example, type 2 with id 42 uses `chat.groupN` with "42"; every other type uses
            // `chat.conversationN`.
            if (conv.type == 2) tr("chat.groupN").replace("{n}", conv.id.toString())
            else tr("chat.conversationN").replace("{n}", conv.id.toString())
        }
        val isSelected = selected.containsKey(conv.id)
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable {
                    // The toggle uses the `isSelected` value captured at composition. Removing the
                    // key deselects the row, and storing `true` adds it, so membership alone
                    // carries the state.
                    if (isSelected) selected.remove(conv.id)
                    else selected[conv.id] = true
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar is a 44dp circle whose color is derived from the conversation id, so the
            // same conversation always gets the same color.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(avatarColorFor(conv.id)),
                contentAlignment = Alignment.Center,
            ) {
                // The avatar shows the first character of the title, uppercased, or "?" when the
                // title is empty.
                Text(
                    text = title.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // A 12dp gap separates the avatar from the title.
            Spacer(Modifier.width(12.dp))
            // With weight 1f the title takes all remaining width, which pushes the check icon to
            // the row's end.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            // Selected rows use the primary color and unselected rows the outline color.
            val checkTint = if (isSelected) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.outline
            // The icon is a filled check when selected and an empty radio circle otherwise. A null
            // content description keeps it out of accessibility announcements.
            Icon(
                if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = checkTint,
            )
        }
    }
