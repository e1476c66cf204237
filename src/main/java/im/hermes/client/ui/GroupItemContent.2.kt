package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import im.hermes.client.AppState
import im.hermes.client.model.Group

private class GroupItemContent(
    private val items: List<Group>,
    private val appState: AppState,
    private val onOpenGroupDetail: (Group) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, so this list must match the count given to the lazy
        // list.
        val group = items[index]
        GroupListItem(
            group = group,
            mediaClient = appState.api.mediaClient,
            onClick = { onOpenGroupDetail(group) }
        )
    }
}
