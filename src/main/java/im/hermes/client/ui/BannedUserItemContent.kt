/*
 * Builds the row for the ban at list index i. It looks up the banned user's profile by user id and
 * hands the row an unban action bound to that ban.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import im.hermes.client.model.GroupBan
import im.hermes.client.model.UserProfile

import io.ktor.client.HttpClient

class BannedUserItemContent(
    private val items: List<GroupBan>,
    private val bannedProfiles: Map<Long, UserProfile>,
    private val httpClient: HttpClient,
    private val onUnbanUser: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val ban = items[i]
        // Null when the map has no entry for this user id; the row is still built and gets the
        // null.
        val profile = bannedProfiles[ban.userId]
        // Kept across recompositions until the callback or the ban changes, so the row is not
        // handed a new action object on every pass.
        val onUnban = remember(onUnbanUser, ban) {
            UnbanUserAction(
                onUnbanUser = onUnbanUser,
                ban = ban,
            )
        }
        BannedUserItem(
            ban,
            profile,
            httpClient,
            onUnban,
        )
    }
}
