/*
 * Draws one group row of a lazy list, picked by index, using the shared media client from
 * appState. The click handler is remembered, keyed on the callback and the group, so it is rebuilt
 * only when either changes.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import im.hermes.client.AppState
import im.hermes.client.model.Group

class ContactsGroupItemContent(
    private val items: List<Group>,
    private val appState: AppState,
    private val onOpenGroupDetail: (Group) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val group = items[index]
        val mediaClient = appState.api.mediaClient
        // If the list changes so that this index now holds a different group, the key changes and
        // the click handler targets the new group.
        val onClick = remember(onOpenGroupDetail, group) {
            OpenGroupDetailAction(onOpenGroupDetail, group)
        }
        GroupRowItem(group = group, client = mediaClient, onClick = onClick)
    }
}
