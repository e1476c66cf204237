/*
 * Renders one member row of a group member list. invoke reads the member at the given index and
 * works out whether the row is the current user and whether its menu is open. It then binds each
 * list-wide callback to that member through remembered lambdas and passes everything to
 * MemberListItem, along with the member's contact alias.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import im.hermes.client.model.GroupMember
import io.ktor.client.HttpClient

/**
 * Row content for a lazy list: the list's item content calls invoke with the item scope and the
 * row index, so one instance serves every row of items.
 */
class GroupMembersItemContent(
    private val items: List<GroupMember>,
    private val httpClient: HttpClient,
    private val currentUserId: Long,
    private val isAdminOrOwner: Boolean,
    private val dropdownMember: GroupMember?,
    private val onOpenUserProfile: (GroupMember) -> Unit,
    private val onDropdownOpen: (GroupMember) -> Unit,
    private val onDropdownDismiss: () -> Unit,
    private val onSetAdmin: (GroupMember) -> Unit,
    private val onRemoveAdmin: (GroupMember) -> Unit,
    private val onKickMember: (GroupMember) -> Unit,
    private val onBanMember: (GroupMember) -> Unit,
    private val isOwner: Boolean,
    private val onEditPerms: (GroupMember) -> Unit,
    private val contactAliases: Map<Long, String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val member = items[index]
        val isSelf = member.userId == currentUserId
        // Matches by userId, not object identity. If dropdownMember has userId 7, only the row
        // with userId 7 is open, and a null dropdownMember leaves every row closed.
        val isDropdownOpen = dropdownMember != null && dropdownMember.userId == member.userId
        // The lambda is rebuilt only when the callback or member changes, so MemberListItem keeps
        // the same reference across recompositions.
        val onProfile = remember(onOpenUserProfile, member) {
            { onOpenUserProfile(member) }
        }
        // The keys include isAdminOrOwner and currentUserId because the guard reads them; without
        // these keys, a change in role would leave the old decision in place.
        val onDropdownOpenAction = remember(isAdminOrOwner, member, currentUserId, onDropdownOpen) {
            {
                // Only admins and owners can open the menu, and never for themselves
                if (isAdminOrOwner && member.userId != currentUserId) {
                    onDropdownOpen(member)
                }
            }
        }
        val onSetAdminAction = remember(onSetAdmin, member) {
            { onSetAdmin(member) }
        }
        val onRemoveAdminAction = remember(onRemoveAdmin, member) {
            { onRemoveAdmin(member) }
        }
        val onKickAction = remember(onKickMember, member) {
            { onKickMember(member) }
        }
        val onBanAction = remember(onBanMember, member) {
            { onBanMember(member) }
        }
        val onEditPermsAction = remember(onEditPerms, member) {
            { onEditPerms(member) }
        }
        MemberListItem(
            member = member,
            httpClient = httpClient,
            isSelf = isSelf,
            isAdminOrOwner = isAdminOrOwner,
            isDropdownOpen = isDropdownOpen,
            onProfile = onProfile,
            onDropdownOpen = onDropdownOpenAction,
            onDropdownDismiss = onDropdownDismiss,
            onSetAdmin = onSetAdminAction,
            onRemoveAdmin = onRemoveAdminAction,
            onKick = onKickAction,
            onBan = onBanAction,
            isOwner = isOwner,
            onEditPerms = onEditPermsAction,
            contactAlias = contactAliases[member.userId]
        )
    }
}
