package im.hermes.client.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.LocalDining
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Voicemail
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.hermes.client.i18n.tr
import im.hermes.client.model.Contact
import im.hermes.client.ui.theme.avatarColorFor
import io.ktor.client.HttpClient

private val OnlineGreen = Color(0xFF4CAF50)

/**
 * Contact row — 简洁一行 + 长按菜单。
 *
 *  - 左：圆形头像
 *  - 中：备注名（粗体）+ 可选真实昵称副行（灰色）+ 最近上线时间
 *  - 右：两个工具按钮（onAction 1 / 2）
 *  - 长按整行 → 下拉菜单（星标 + 删除）
 */
@Composable
private fun ContactListItem(
    contact: Contact,
    client: HttpClient,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onDismiss: () -> Unit,
    onFavoriteToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onAction: (Int) -> Unit = {},
) {
    val profile = contact.profile
    // A missing profile shows the localized unknown-user label instead of a name.
    val realName = profile?.displayName ?: tr("contacts.unknownUser")
    // An alias that is empty or whitespace-only falls back to the real name. hasAlias uses the
    // same isNotBlank test, so the subtitle appears exactly when the alias replaced the name.
    val primaryName = contact.alias.ifBlank { realName }
    val hasAlias = contact.alias.isNotBlank()
    val avatarUrl = profile?.avatarUrl ?: ""
    // The initial comes from whatever name is shown. If that name is empty, "?" is used.
    val initial = primaryName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"

    // The result is cached per lastSeenAt value. It is recomputed only when that timestamp
    // changes, not as time passes, so statusText and isOnline keep their first values until then.
    // A null timestamp is passed in as an empty string.
    val (statusText, isOnline) = remember(profile?.lastSeenAt) {
        formatLastSeen(profile?.lastSeenAt ?: "")
    }

    // The Box wraps the row so the DropdownMenu below anchors to this row.
    Box {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(contact.id) {
                        // The detector restarts only when contact.id changes. The onClick and
                        // onLongPress captured at that start stay in use until the next restart.
                        detectTapGestures(
                            onTap = { onClick() },
                            onLongPress = { onLongPress() },
                        )
                    }
                    .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AvatarCircle(
                    initial = initial,
                    avatarUrl = avatarUrl,
                    client = client,
                    size = 44.dp,
                    background = avatarColorFor(contact.contactId),
                    contentColor = Color.White,
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // 备注名 + 可选星标
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // weight(1f) lets a long name ellipsize while the star stays visible at
                        // the end.
                        Text(
                            primaryName,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 16.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        if (contact.isFavorite) {
                            Icon(
                                Icons.Filled.Star,
                                contentDescription = tr("contacts.favoritedDesc"),
                                tint = Color(0xFFFFB300),
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                    // 副行：真实原昵称（仅在备注存在时显示）
                    if (hasAlias) {
                        Spacer(Modifier.height(2.dp))
                        // The localized label must contain "{n}". Every occurrence is replaced
                        // with the real name.
                        Text(
                            tr("contacts.realNameLabel").replace("{n}", realName),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // 状态文本（最近上线）
                    if (statusText.isNotEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            statusText,
                            color = if (isOnline) OnlineGreen else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                        )
                    }
                }

                // 右侧工具按钮：onAction(1) / onAction(2)
                IconButton(
                    onClick = { onAction(1) },
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        Icons.Filled.LocalDining,
                        contentDescription = tr("contacts.momentsDesc"),
                        tint = Color(0xFF7C5CFF),
                        modifier = Modifier.size(20.dp),
                    )
                }
                IconButton(
                    onClick = { onAction(2) },
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        Icons.Filled.Voicemail,
                        contentDescription = tr("contacts.voiceDesc"),
                        tint = Color(0xFF2DD4BF),
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            // 72 = 16 start padding + 44 avatar + 12 spacer, so the divider lines up with the text
            // column rather than the avatar.
            RowDivider(startIndent = 72)
        }

        // Long-press overflow menu
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            offset = DpOffset(56.dp, 0.dp),
        ) {
            // Each toggle item passes the opposite of the current state. Neither it nor delete
            // calls onDismiss, so closing the menu is left to the handlers.
            if (contact.isFavorite) {
                DropdownMenuItem(
                    text = { Text(tr("contacts.removeFromFavorites")) },
                    onClick = { onFavoriteToggle(false) },
                    leadingIcon = { Icon(Icons.Filled.StarBorder, null) },
                )
            } else {
                DropdownMenuItem(
                    text = { Text(tr("contacts.addToFavorites")) },
                    onClick = { onFavoriteToggle(true) },
                    leadingIcon = { Icon(Icons.Filled.Star, null) },
                )
            }
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text(tr("contacts.deleteContact")) },
                onClick = onDelete,
                leadingIcon = { Icon(Icons.Filled.DeleteOutline, null, tint = Color(0xFFEF4444)) },
            )
        }
    }
}
