/*
 * Helpers for a contacts screen built with Compose. Two composables draw a row of three
 * quick-action tiles and a horizontal strip of frequent contacts. The plain helper functions link
 * the UI callbacks to suspend work. Each submit or confirm helper first updates Compose state
 * right away, for example by hiding a dialog, clearing a selection or turning loading on. It then
 * launches a coroutine in the caller's scope that calls AppState and reports back through
 * MutableState values or the snackbar. Failures thrown as Exception are caught inside the suspend
 * functions and shown as messages from actionErrorMessage.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Contact

import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun LazyItemScope.QuickActionsItem(
    scope: CoroutineScope,
    onAddContact: () -> Unit,
    showGroupDialog: MutableState<Boolean>,
    snackbar: SnackbarHostState
) {
    // The callbacks are remembered so QuickActionRow receives the same lambda instances across
    // recompositions. The invite callback is rebuilt only when scope changes.
    QuickActionRow(
        remember { { setDialogVisible(showGroupDialog, true) } },
        remember(scope) { { inviteFriend(scope, snackbar) } },
        onAddContact
    )
    Spacer(Modifier.height(4.dp))
}

/**
 * showSnackbar suspends until the message is dismissed, so it must run in a launched coroutine
 * rather than inside the click handler.
 */
private fun inviteFriend(scope: CoroutineScope, snackbar: SnackbarHostState) {
    scope.launch { showInviteSnackbar(snackbar) }
}

private fun openContact(
    scope: CoroutineScope,
    state: AppState,
    sendChatRequest: (AppState, im.hermes.client.model.ChatRequestKey) -> Unit,
    contact: Contact
) {
    // The conversation key is resolved inside the coroutine because openContactConversation
    // suspends. Only after that is the key handed to sendChatRequest.
    scope.launch { contactAction(contact, state, sendChatRequest) }
}

private fun submitContactSearch(
    scope: CoroutineScope,
    inputState: MutableState<String>,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    state: AppState,
    snackbar: SnackbarHostState,
    resultsState: MutableState<List<Contact>>
) {
    // Usernames may be typed with a leading "@"
    val stripped = currentInput(inputState).trim().removePrefix("@").trim()
    // Input such as " @ " strips down to an empty string. It only sets the error message and never
    // turns loading on or starts a request.
    if (stripped.isEmpty()) {
        setErrorMessage(errorState, I18n.get("contacts.enterUsernameError"))
        return
    }
    // Loading is switched on before the launch so progress shows at once. The finally block in
    // searchContacts switches it off on every path.
    setLoading(loadingState, true)
    scope.launch { searchContacts(state, stripped, errorState, loadingState, snackbar, resultsState) }
}

private fun submitNewGroup(
    scope: CoroutineScope,
    showGroupDialog: MutableState<Boolean>,
    state: AppState,
    onCreated: (im.hermes.client.model.ChatRequestKey) -> Unit,
    snackbar: SnackbarHostState,
    name: String,
    memberIds: List<String>
) {
    // The dialog closes before the request starts, so it stays closed even if creation fails. In
    // that case the error appears only in the snackbar.
    setDialogVisible(showGroupDialog, false)
    scope.launch { createGroup(state, name, memberIds, onCreated, snackbar) }
}

private fun confirmContactInvite(
    contact: Contact,
    scope: CoroutineScope,
    selectedContact: MutableState<Contact?>,
    state: AppState,
    snackbar: SnackbarHostState
) {
    val contactId = contact.contactId
    // Clearing the selection closes the confirmation UI immediately. The invite keeps the id
    // captured just above.
    setSelectedContact(selectedContact, null)
    scope.launch { sendContactInvite(state, contactId, snackbar) }
}

@Composable
private fun QuickActionRow(
    onNewGroup: () -> Unit,
    onInviteFriend: () -> Unit,
    onAddContact: () -> Unit
) {
    // Each tile gets weight 1f, so the three share the row width equally after the 12dp gaps.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        QuickTile(
            icon = Icons.Default.GroupAdd,
            label = tr("contacts.newGroup"),
            modifier = Modifier.weight(1f),
            onClick = onNewGroup
        )
        QuickTile(
            icon = Icons.Default.PersonAdd,
            label = tr("contacts.addContact"),
            modifier = Modifier.weight(1f),
            onClick = onAddContact
        )
        QuickTile(
            icon = Icons.Default.Share,
            label = tr("contacts.inviteFriend"),
            modifier = Modifier.weight(1f),
            onClick = onInviteFriend
        )
    }
}

@Composable
private fun FrequentContactsRow(
    contacts: List<Contact>,
    client: HttpClient,
    onContactClick: (Contact) -> Unit
) {
    Column {
        Text(
            tr("contacts.frequent"),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 20.dp, top = 14.dp, bottom = 8.dp)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Items are keyed by contactId so each item keeps its state when the list changes.
            // LazyRow requires these keys to be unique.
            items(contacts, key = { it.contactId }) { contact ->
                val avatarUrl = contact.avatar?.url
                    ?.let { if (it.startsWith("http")) it else CoreClient.serviceUrl("content", it) }
                // An avatar url starting with "http" (which also covers https) is used as is. Any
                // other value, such as "a/b.png", is resolved through
                // CoreClient.serviceUrl("content", "a/b.png"). A missing avatar gives null.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.width(56.dp)
                ) {
                    // Seeding the color with contactId keeps each contact's color stable across
                    // recompositions. The badge dot follows isOnline.
                    Avatar(
                        text = avatarInitials(contact.displayName, contact.userId),
                        size = 48.dp,
                        colorSeed = contact.contactId,
                        avatarUrl = avatarUrl,
                        client = client,
                        badgeDot = contact.isOnline,
                        onClick = { onContactClick(contact) }
                    )
                    Spacer(Modifier.height(4.dp))
                    // The name is limited to one centered line and ellipsized to fit the fixed
                    // 56dp column.
                    Text(
                        contactName(contact),
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

private suspend fun showInviteSnackbar(
    snackbar: SnackbarHostState
) {
    snackbar.showSnackbar(I18n.get("contacts.inviteSoon"))
}

private suspend fun contactAction(
    target: Contact,
    state: AppState,
    sendChatRequest: (AppState, im.hermes.client.model.ChatRequestKey) -> Unit
) {
    val conversation = state.openContactConversation(target)
    sendChatRequest(state, conversation)
}

private suspend fun searchContacts(
    state: AppState,
    stripped: String,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    snackbar: SnackbarHostState,
    resultsState: MutableState<List<Contact>>
) {
    // Results are stored even when the list is empty, so an earlier list is always replaced on
    // success. An empty result also sets the no-results error. If the search throws, the previous
    // results stay and only the error message changes.
    try {
        val results = state.searchContacts(stripped)
        resultsState.value = results
        if (results.isEmpty()) setErrorMessage(errorState, I18n.get("contacts.noResultsError"))
    } catch (error: Exception) {
        setErrorMessage(errorState, actionErrorMessage(error))
    } finally {
        setLoading(loadingState, false)
    }
}

private suspend fun createGroup(
    state: AppState,
    name: String,
    memberIds: List<String>,
    onCreated: (im.hermes.client.model.ChatRequestKey) -> Unit,
    snackbar: SnackbarHostState
) {
    try {
        val conversationId = state.createGroupChat(name, memberIds)
        // An empty id is not treated as a failure. Since there is no conversation to open, only
        // the fallback snackbar is shown.
        if (conversationId.isNotEmpty()) {
            onCreated(chatRequestKey(conversationId))
        } else {
            snackbar.showSnackbar(I18n.get("contacts.groupCreatedFallback"))
        }
    } catch (error: Exception) {
        snackbar.showSnackbar(actionErrorMessage(error))
    }
}

private suspend fun sendContactInvite(
    state: AppState,
    contactId: Long,
    snackbar: SnackbarHostState
) {
    try {
        // A single contact is sent as a one-element list. The success snackbar appears only after
        // inviteContacts returns without throwing.
        state.inviteContacts(listOf(contactId))
        snackbar.showSnackbar(I18n.get("contacts.inviteSent"))
    } catch (error: Exception) {
        snackbar.showSnackbar(actionErrorMessage(error))
    }
}
