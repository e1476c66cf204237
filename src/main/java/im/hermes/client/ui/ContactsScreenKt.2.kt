/*
 * Builds the contacts screen's lazy list and holds a small helper that dismisses the snackbar. The
 * list shows quick actions and the frequent-contacts row only once loading is false. Favorites,
 * letter-grouped contacts, groups, incoming requests and blocked users follow, each only when its
 * list is non-empty. The order of the item and items calls is the on-screen order. Row callbacks
 * and the MutableState targets are passed through unchanged, so dialogs and navigation stay with
 * the caller.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.Group
import im.hermes.client.model.IncomingContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the snackbar action on the screen's coroutine scope. */
private fun launchSnackbarAction(scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // Dismisses the snackbar currently shown, if any, from a coroutine on the given scope; with
    // nothing shown the safe call makes it a no-op.
    scope.launch { snackbarHostState.currentSnackbarData?.dismiss() }
}

/** Builds the lazy list sections of the contacts screen. */
private fun LazyListScope.contactsListContent(
    contacts: List<Contact>, groups: List<Group>,
    incoming: List<IncomingContact>, blocked: List<BlockEntry>,
    loading: MutableState<Boolean>, scope: CoroutineScope,
    onNavigateToCreateGroup: () -> Unit, showAddFriendDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState, appState: AppState,
    onOpenChat: (String, String) -> Unit,
    deleteTarget: MutableState<Contact?>, editTarget: MutableState<Contact?>,
    onNavigateToGroups: (groupId: String) -> Unit,
    onRequestAccepted: (IncomingContact) -> Unit, unblockBusy: State<Boolean>,
) {
    // ── Quick Action Buttons ──────────────────────────────────────────────────
    if (!loading.value) {
        // Quick actions are left out entirely while loading, not just disabled.
        item(key = "quick_action_row") {
            LazyListQuickActionsBlock(scope, onNavigateToCreateGroup, showAddFriendDialog, snackbarHostState)
        }
    }

    // ── Frequent Contacts Row ─────────────────────────────────────────────────
    if (!loading.value && contacts.isNotEmpty()) {
        item(key = "frequent_contacts") {
            // Ranks by frequencyScore, highest first, and keeps at most 10; with 4 contacts all 4
            // are shown. The ranking runs inside the item's content, so it is redone whenever that
            // item recomposes.
            val topContacts = contacts.sortedByDescending { it.frequencyScore() }.take(10)
            val avatarClient = appState.api.mediaClient
            FrequentContactsRow(
                topContacts,
                avatarClient,
                { contact -> openFrequentContact(scope, appState, onOpenChat, contact) },
            )
        }
    }

    // Unlike the two rows above, the contact sections do not check loading, so contacts already
    // present are listed during a load.
    if (contacts.isNotEmpty()) {
        // Header
        item(key = "contacts_header") {
            // The "{n}" placeholder becomes the total count, favorites included; with 23 contacts
            // it reads as 23.
            SectionLabel(tr("contacts.contactsHeader").replace("{n}", contacts.size.toString()))
        }

        // Section ordering: Favorites ⭐ first, then A–Z (favorites excluded from A–Z)
        val favorites = contacts.filter { it.isFavorite }.sortedBy { it.profile?.displayName ?: "" }
        // A missing profile sorts as an empty name, which comes before every other name. The
        // comparison is plain String order, so uppercase names sort before lowercase ones.
        val nonFavorites = contacts.filter { !it.isFavorite }.sortedBy { it.profile?.displayName ?: "" }

        // Favorites section (only if any exist)
        if (favorites.isNotEmpty()) {
            item(key = "section_star") { ContactSectionHeader("⭐") }
            // Favorites and non-favorites are split by the same flag, so each contactId appears in
            // only one section and the keys do not repeat.
            items(favorites.size, key = { favorites[it].contactId }) { i ->
                val contact = favorites[i]
                ContactRow(
                    contact = contact,
                    appState = appState,
                    scope = scope,
                    onOpenChat = onOpenChat,
                    deleteTarget = deleteTarget,
                    snackbarHostState = snackbarHostState,
                    editTarget = editTarget,
                )
            }
        }

        // Non-favorites grouped by first letter (A–Z), everything else under "#"
        val grouped = nonFavorites.groupBy { contact ->
            val name = contact.profile?.displayName ?: ""
            val firstChar = name.firstOrNull()
            // Only ASCII letters (code below 128) make their own section, uppercased, so "alice"
            // goes under "A". A name like "Émile" (É is 201), a leading digit or an empty name
            // goes under "#".
            val letter = if (firstChar != null && firstChar.isLetter() && firstChar.toInt() < 128) firstChar.uppercaseChar().toString() else "#"
            letter
        }.entries.sortedBy { it.key }

        for ((letter, groupContacts) in grouped) {
            // Letter headers are keyed "section_A" and so on; the favorites header uses
            // "section_star", so the two kinds of key stay apart.
            item(key = "section_$letter") { ContactSectionHeader(letter) }
            items(groupContacts.size, key = { groupContacts[it].contactId }) { i ->
                val contact = groupContacts[i]
                ContactRow(
                    contact = contact,
                    appState = appState,
                    scope = scope,
                    onOpenChat = onOpenChat,
                    deleteTarget = deleteTarget,
                    snackbarHostState = snackbarHostState,
                    editTarget = editTarget,
                )
            }
        }
    }

    // Groups section — shown even if no contacts yet
    if (groups.isNotEmpty()) {
        item(key = "groups_header") {
            Spacer(Modifier.height(8.dp))
            SectionLabel(tr("contacts.groupsHeader").replace("{n}", groups.size.toString()))
        }
        // Group keys get a "group_" prefix so they stay distinct from the bare contactId keys used
        // above in the same list.
        items(groups.size, key = { "group_${groups[it].id}" }) { i ->
            val group = groups[i]
            GroupRow(
                group = group,
                appState = appState,
                onClick = { onNavigateToGroups(group.id) },
            )
        }
    }
    // ── Incoming Friend Requests ──────────────────────────────────────────────
    if (incoming.isNotEmpty()) {
        item(key = "incoming_header") {
            Spacer(Modifier.height(8.dp))
            Text(
                text = tr("contacts.incomingHeader").replace("{n}", incoming.size.toString()),
                modifier = Modifier.padding(start = 20.dp, top = 14.dp, bottom = 8.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        // Incoming requests are keyed by the requester's userId with an "incoming_" prefix, one
        // row per request in list order.
        items(incoming.size, key = { "incoming_${incoming[it].userId}" }) { i ->
            val request = incoming[i]
            IncomingContactRow(
                request = request,
                appState = appState,
                onAccepted = onRequestAccepted,
                scope = scope,
                snackbarHostState = snackbarHostState,
            )
        }
    }

    // ── Blocked Users Section ──────────────────────────────────────────────────
    if (blocked.isNotEmpty()) {
        item(key = "blocked_header") {
            Spacer(Modifier.height(8.dp))
            Text(
                text = tr("contacts.blockedHeader").replace("{n}", blocked.size.toString()),
                modifier = Modifier.padding(start = 20.dp, top = 14.dp, bottom = 8.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Every blocked row gets the same unblockBusy state, so a busy flag set for one unblock is
        // seen by all blocked rows.
        items(blocked.size, key = { "blocked_${blocked[it].blockedUserId}" }) { i ->
            val entry = blocked[i]
            BlockedContactRow(
                blocked = entry,
                appState = appState,
                scope = scope,
                busy = unblockBusy,
                snackbarHostState = snackbarHostState,
            )
        }
    }
}
