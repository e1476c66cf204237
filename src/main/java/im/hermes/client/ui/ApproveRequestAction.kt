/*
 * Binds a join request to a no-argument callback that approves it by id.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupJoinRequest

internal class ApproveRequestAction(
    private val onApproveRequest: (Long) -> Unit,
    private val req: GroupJoinRequest
) : () -> Unit {
    override fun invoke() {
        onApproveRequest(req.id)
    }
}
