/*
 * Emits one lazy-list row per user search result, opening that user's profile on click, with
 * dividers between rows.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.UserProfile

fun LazyListScope.userResultItems(
    appState: AppState,
    onOpenUserProfile: (Long) -> Unit,
    userResults: MutableState<List<UserProfile>>,
) {
    // No key is passed, so rows are identified by their list position.
    itemsIndexed(userResults.value) { index, u ->
        UserSearchItem(
            profile = u,
            mediaClient = appState.api.mediaClient,
            onClick = remember(onOpenUserProfile, u) {
                // Rebuilt only when the callback or the profile changes.
                OpenUserProfileAction(
                    onOpenUserProfile = onOpenUserProfile,
                    userId = u.id,
                )
            }
        )
        // Same divider rule: none after the last result.
        if (index < userResults.value.lastIndex) {
            RowDivider(start = 80)
        }
    }
}
