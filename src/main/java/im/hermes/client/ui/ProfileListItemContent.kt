/*
 * Renders the search-result row at a given index, labelling it from the profile and passing a
 * lambda that calls onPick with the profile's id.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import im.hermes.client.model.UserProfile

import io.ktor.client.HttpClient

// Item content for the search result list: one pick row per profile.
internal class ProfileListItemContent(
    private val items: List<UserProfile>,
    private val httpClient: HttpClient,
    private val onPick: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val profile = items[index]
        // The label prefers displayName, then "@username", else empty; for example, a blank
        // displayName with username "ann" gives "@ann".
        val label = profile.displayName.takeIf { it.isNotBlank() } ?: profile.username.takeIf { it.isNotBlank() }?.let { "@$it" } ?: ""
        MemberPickRow(
            label,
            profile.username,
            profile.avatarUrl,
            httpClient,
            { onPick(profile.id) },
        )
    }
}
