/*
 * Builds one blocked-user row from the entry at a given index and looks up its profile in a shared
 * map keyed by the parsed numeric id. The unblock slot also receives the shared unblocking list
 * and coroutine scope.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope

// Content of one row in the blocked users list: a card holding the blocked user's
// name, details, avatar and an unblock action.

class BlockedUsersItemContent(
    private val items: List<BlockEntry>,
    private val profiles: SnapshotStateMap<Long, UserProfile>,
    private val appState: AppState,
    private val unblocking: SnapshotStateList<Long>,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val entry = items[index]
        // A non-numeric id becomes 0, so such rows look up the profile under key 0.
        val blockedId = entry.blockedUserId.toLongOrNull() ?: 0L
        val profile = profiles[blockedId]
        // A missing or blank name falls back to the translated text with {n} replaced, so id 42
        // puts "42" in that spot.
        val displayName = profile?.displayName?.takeIf { it.isNotBlank() }
            ?: tr("blockedUsers.unknownUser").replace("{n}", blockedId.toString())

        GroupedCard {
            // The transparent container keeps the ListItem from painting its own background over
            // the card.
            ListItem(
                headlineContent = blockedUserNameContent(displayName),
                supportingContent = blockedUserDetailContent(profile),
                leadingContent = blockedUserAvatarContent(profile, appState, blockedId, displayName),
                trailingContent = unblockButtonContent(unblocking, blockedId, scope, appState),
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
    }
}
