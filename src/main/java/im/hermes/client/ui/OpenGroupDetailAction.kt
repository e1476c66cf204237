/*
 * Opens a group's detail by passing the group it was built with to the given callback.
 */
package im.hermes.client.ui

import im.hermes.client.model.Group

/**
 * Handler for opening group detail.
 */
internal class OpenGroupDetailAction(
    private val onOpenGroupDetail: (im.hermes.client.model.Group) -> Unit,
    private val group: Group
) : () -> Unit {
    override fun invoke() {
        onOpenGroupDetail(group)
    }
}
