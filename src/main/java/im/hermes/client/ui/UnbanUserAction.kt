/*
 * Binds one ban to the unban callback, which gets only the banned user's id and not the ban record
 * itself.
 */
package im.hermes.client.ui

import im.hermes.client.model.GroupBan

class UnbanUserAction(
    private val onUnbanUser: (Long) -> Unit,
    private val ban: GroupBan,
) : () -> Unit {
    override fun invoke() {
        onUnbanUser(ban.userId)
    }
}
