/*
 * Opens a group's detail if the user has already joined it. Otherwise it makes the group the join
 * target and clears the link and error inputs.
 */
package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import im.hermes.client.model.Group

internal class JoinOrOpenGroupAction(
    private val joined: Boolean,
    private val groupByConvId: Map<Long, Group>,
    private val group: Group,
    private val onOpenGroupDetail: (Group) -> Unit,
    private val joinTargetGroupState: MutableState<Group?>,
    private val joinLinkState: MutableState<String>,
    private val joinErrorState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (joined) {
            // The lookup is by conversation id, and a missing entry does nothing.
            groupByConvId[group.convId]?.let(onOpenGroupDetail)
            return
        }
        joinTargetGroupState.value = group
        joinLinkState.value = ""
        joinErrorState.value = null
    }
}
