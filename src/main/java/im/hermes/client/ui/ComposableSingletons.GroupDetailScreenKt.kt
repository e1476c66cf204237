package im.hermes.client.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/**
 * tr runs each time a lambda composes, not once when the top-level val is initialized, so each of
 * these reads its string at composition time.
 */
val searchNameOrIdText = @Composable { Text(tr("groupDetail.searchNameOrId")) }

/**
 * A null contentDescription marks the icon as decorative, so screen readers skip it.
 * searchIconWithDescription is the variant that is announced.
 */
val searchIcon = @Composable { Icon(Icons.Filled.Search, contentDescription = null) }

val searchIconWithDescription = @Composable {
                    Icon(Icons.Filled.Search, contentDescription = tr("groupDetail.searchNameOrId"))
                }

/**
 * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
 */
val otherUsersHeader: @Composable LazyItemScope.() -> Unit = {
                Text(
                    tr("groupDetail.otherUsers"),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

val backIcon = @Composable {
                        // The AutoMirrored icon flips horizontally in right-to-left layouts, so
                        // back still points toward the leading edge.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("groupDetail.back"))
                    }

val searchMessagesIcon = @Composable { Icon(Icons.Filled.Search, contentDescription = tr("chat.searchMessages")) }

val moreActionsIcon = @Composable { Icon(Icons.Filled.MoreVert, contentDescription = tr("groupDetail.moreActions")) }

val manageGroupText = @Composable { Text(tr("groupMenu.manageGroup")) }

val addMemberText = @Composable { Text(tr("groupMenu.addMember")) }

val clearHistoryText = @Composable { Text(tr("groupMenu.clearHistory")) }

val markUnreadText = @Composable { Text(tr("groupMenu.markUnread")) }

val deleteAndExitText = @Composable { Text(tr("groupMenu.deleteAndExit")) }

val reportText = @Composable { Text(tr("groupMenu.report")) }

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas can be
 * passed straight in as button content.
 */
val confirmButtonText: @Composable RowScope.() -> Unit = { Text(tr("common.confirm")) }

val commonCancelButtonText: @Composable RowScope.() -> Unit = { Text(tr("common.cancel")) }

val clearHistoryDialogText = @Composable { Text(tr("groupMenu.clearHistory")) }

val clearHistoryConfirmText = @Composable { Text(tr("groupMenu.clearHistoryConfirm")) }

val cancelClearHistoryText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.cancel")) }

val disbandGroupText = @Composable { Text(tr("groupDetail.disbandGroup")) }

val cancelLeaveText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.cancel")) }

val leaveGroupText = @Composable { Text(tr("groupDetail.leaveGroup")) }

val spacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(10.dp)) }

val addMemberButtonContent: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Filled.PersonAdd, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(tr("groupDetail.addMemberTitle"), fontWeight = FontWeight.SemiBold)
                }

val rejectText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.reject")) }

val approveText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.approve")) }

val setAsAdminText = @Composable { Text(tr("groupDetail.setAsAdmin")) }

val removeAdminText = @Composable { Text(tr("groupDetail.removeAdmin")) }

val permSettingsText = @Composable { Text(tr("groupDetail.permSettings")) }

val kickFromGroupText = @Composable {
                    // The error color sets the destructive member actions apart from the neutral
                    // ones above them.
                    Text(tr("groupDetail.kickFromGroup"), color = MaterialTheme.colorScheme.error)
                }

val banAndKickText = @Composable {
                    Text(tr("groupDetail.banAndKick"), color = MaterialTheme.colorScheme.error)
                }

val confirmErrorButtonText: @Composable RowScope.() -> Unit = {
                Text(tr("common.confirm"), color = MaterialTheme.colorScheme.error)
            }

val commonCancelButtonText2: @Composable RowScope.() -> Unit = { Text(tr("common.cancel")) }

val unbanText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.unban")) }

val groupNameText = @Composable { Text(tr("groupDetail.groupName")) }

val groupDescriptionText = @Composable { Text(tr("groupDetail.groupDescription")) }

val welcomeMessagePlaceholderText = @Composable {
                                    Text(tr("groupDetail.welcomeMessagePlaceholder"))
                                }

val saveWelcomeMessageButtonText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.saveWelcomeMessage")) }

val farewellMessagePlaceholderText = @Composable {
                                    Text(tr("groupDetail.farewellMessagePlaceholder"))
                                }

val saveFarewellMessageButtonText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.saveFarewellMessage")) }

/**
 * Both the row click and the Checkbox report the new value through onCheckedChange, and the row
 * sends !checked. Nothing is stored here, so the caller must feed the updated value back as
 * checked or the box will not change.
 */
val checkboxRow = @Composable { label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit ->
        Row(
            modifier = Modifier.fillMaxWidth()
                .let { m ->
                    m.clickable(onClick = { onCheckedChange(!checked) })
                }
                .padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tap on the box itself goes to the Checkbox's own handler, not the row's, so
            // onCheckedChange is called once per tap.
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
            Text(label, style = MaterialTheme.typography.bodyMedium)
        }
    }

val saveText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.save")) }

val cancelSaveDialogText: @Composable RowScope.() -> Unit = { Text(tr("groupDetail.cancel")) }
