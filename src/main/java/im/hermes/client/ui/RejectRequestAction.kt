/*
 * Binds a join request to a no-argument callback that rejects it by id.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupJoinRequest

internal class RejectRequestAction(
    private val onRejectRequest: (Long) -> Unit,
    private val req: GroupJoinRequest
) : () -> Unit {
    override fun invoke() {
        onRejectRequest(req.id)
    }
}
