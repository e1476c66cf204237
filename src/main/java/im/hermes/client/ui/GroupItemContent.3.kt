package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.Group

fun LazyListScope.groupResultItems(
    appState: AppState,
    groupByConvId: Map<Long, Group>,
    onOpenGroupDetail: (Group) -> Unit,
    joinTargetGroup: MutableState<Group?>,
    joinLink: MutableState<String>,
    joinError: MutableState<String?>,
    groupResults: MutableState<List<Group>>,
) {
    // No key is passed, so rows are tracked by position, and a reordered result list rebinds rows
    // by index.
    itemsIndexed(groupResults.value) { global, g ->
        val joined = groupByConvId.containsKey(g.convId)
        GroupSearchItem(
            group = g,
            mediaBaseUrl = appState.api.mediaClient,
            joined = joined,
            onClick = remember(joined, groupByConvId, g, onOpenGroupDetail) {
                // The handler is rebuilt only when joined, the map, the group or the callback
                // changes. The three MutableState holders are not keys.
                groupClick(
                    joined = joined,
                    group = g,
                    groupByConvId = groupByConvId,
                    onOpenGroupDetail = onOpenGroupDetail,
                    joinTargetGroup = joinTargetGroup,
                    joinLink = joinLink,
                    joinError = joinError,
                )
            }
        )
        // Dividers go only between rows, so the last group gets none.
        if (global < groupResults.value.lastIndex) {
            RowDivider(start = 80)
        }
    }
}
