/*
 * Runs a remote profile search on the trimmed query, stores the results in remote, then clears the
 * searching flag.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.model.UserProfile

internal suspend fun runContactSearch(
    onSearch: suspend (String) -> List<UserProfile>,
    query: MutableState<String>,
    remote: MutableState<List<UserProfile>>,
    searching: MutableState<Boolean>,
) {
    val cq = query.value.trim()
    remote.value = onSearch(cq)
    searching.value = false
}
