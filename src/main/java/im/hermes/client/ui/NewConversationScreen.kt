/*
 * Builds the screen for starting a new conversation. With an empty query it shows a card of three
 * actions and the loaded contacts. With text in the search field it shows server user-search
 * results, debounced by 300 ms. The action rows only flip dialog flags. Each dialog's confirm
 * handler clears its flag and launches a create or join helper on the screen's coroutine scope.
 * openWithUser creates a direct conversation, reloads the conversation list, then navigates with a
 * resolved chat name.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Group
import im.hermes.client.model.Contact
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All UI state lives in remembered locals, so it survives recomposition but is reset when the
 * screen leaves composition. The search results change only through the query effect below.
 */
@Composable
fun NewConversationScreen(
    appState: AppState,
    onBack: () -> Unit,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenUserProfile: (Long) -> Unit,
) {
    // Coroutines launched here from dialogs and rows are cancelled when the screen leaves
    // composition, so a create or join still in flight at that point does not finish its
    // callbacks.
    val scope = rememberCoroutineScope()
    val contacts by appState.contacts.collectAsState()
    var query by remember { mutableStateOf("") }
    var userResults by remember { mutableStateOf<List<UserProfile>>(emptyList()) }
    val snackbarHostState = remember { SnackbarHostState() }
    var showCreateGroup by remember { mutableStateOf(false) }
    var showCreateChannel by remember { mutableStateOf(false) }
    var showJoinLink by remember { mutableStateOf(false) }

    // Keyed on Unit, so contacts load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { appState.loadContacts() }
    // Keyed on query, so each edit cancels the previous run while it waits in delay. Only a query
    // left unchanged for 300 ms reaches searchUsers.
    LaunchedEffect(query) {
        // Debounce typing before searching users.
        delay(300)
        // Trimming makes a whitespace-only query such as "   " clear the results instead of
        // sending a search.
        val q = query.trim()
        userResults =
            if (q.isEmpty()) {
                emptyList()
            } else {
                // A failed search becomes an empty list, so the user sees NoResults exactly as for
                // zero matches.
                appState.api.searchUsers(q).getOrElse { emptyList() }
            }
    }

    Scaffold(
        topBar = { SubPageHeader(title = tr("newConv.title"), backDesc = tr("search.close"), onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            SoftSearchField(
                value = query,
                onValueChange = { query = it },
                placeholder = tr("newConv.searchPlaceholder"),
                clearDesc = tr("search.clear"),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // weight(1f) gives the list all the height left below the search field.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // This branch reads the live query, while userResults lags 300 ms behind it. Right
                // after typing, the previous results or NoResults show until the effect finishes.
                if (query.trim().isEmpty()) {
                    item {
                        GroupedCard {
                            NewConvActionRow(
                                icon = Icons.Filled.GroupAdd,
                                title = tr("conversations.createGroup"),
                                subtitle = tr("newConv.newGroupDesc"),
                                onClick = { showCreateGroup = true },
                            )
                            // 74 is the 16 dp row padding plus the 44 dp icon tile plus the 14 dp
                            // spacer, so the divider starts under the text column.
                            RowDivider(start = 74)
                            NewConvActionRow(
                                icon = Icons.Filled.Campaign,
                                title = tr("conversations.createChannel"),
                                subtitle = tr("newConv.newChannelDesc"),
                                onClick = { showCreateChannel = true },
                            )
                            RowDivider(start = 74)
                            NewConvActionRow(
                                icon = Icons.Filled.Link,
                                title = tr("conversations.joinByLink"),
                                subtitle = tr("newConv.joinLinkDesc"),
                                onClick = { showJoinLink = true },
                            )
                        }
                    }
                    item { SectionLabel(tr("search.chats")) }
                    // Contacts without a profile are dropped here as well as in ContactRow. This
                    // keeps index and total counting only visible rows, so the last-row divider
                    // check stays correct.
                    val contactRows = contacts.filter { it.profile != null }
                    if (contactRows.isEmpty()) {
                        item { NoResults() }
                    } else {
                        // Keys must be unique within a LazyColumn, so each contactId may appear
                        // only once in contacts.
                        itemsIndexed(contactRows, key = { _, c -> c.contactId }) { index, c ->
                            ContactRow(
                                index = index,
                                contact = c,
                                total = contactRows.size,
                                state = appState,
                                scope = scope,
                                onOpenChat = onOpenChat,
                                snackbar = snackbarHostState,
                            )
                        }
                    }
                } else {
                    if (userResults.isEmpty()) {
                        item { NoResults() }
                    } else {
                        // The "{n}" placeholder takes the result count; three results turn "{n}"
                        // into "3".
                        item { SectionLabel(tr("search.sectionUsers").replace("{n}", userResults.size.toString())) }
                        itemsIndexed(userResults, key = { _, u -> u.id }) { index, user ->
                            UserRow(
                                index = index,
                                user = user,
                                total = userResults.size,
                                state = appState,
                                scope = scope,
                                onOpenChat = onOpenChat,
                                snackbar = snackbarHostState,
                            )
                        }
                    }
                }
            }
        }
    }

    // Each dialog hides itself before launching its work, so it does not stay open during the
    // network call. Its result is reported through the snackbar or navigation instead.
    if (showCreateGroup) {
        CreateGroupDialog(
            contacts = contacts,
            mediaClient = appState.api.mediaClient,
            onDismiss = { showCreateGroup = false },
            onCreate = { title, selected ->
                showCreateGroup = false
                scope.launch { createGroupAndOpen(appState, title, selected, onOpenGroupDetail, snackbarHostState) }
            },
        )
    }

    if (showCreateChannel) {
        CreateNamedThingDialog(
            title = tr("conversations.createChannel"),
            label = tr("conversations.channelNameLabel"),
            confirmLabel = tr("conversations.createAction"),
            onDismiss = { showCreateChannel = false },
            onCreate = { name ->
                showCreateChannel = false
                scope.launch { createChannelAndNotify(appState, name, snackbarHostState) }
            },
        )
    }

    if (showJoinLink) {
        JoinByInviteLinkDialog(
            onDismiss = { showJoinLink = false },
            onJoin = { token ->
                showJoinLink = false
                scope.launch { joinGroupByLink(appState, token, snackbarHostState, onOpenGroupDetail) }
            },
        )
    }
}

/**
 * Opens or creates the direct conversation with userId on the given scope. On failure it shows a
 * snackbar and stops without navigating. On success it reloads the conversations before calling
 * onOpenChat, so the list already holds the new chat when the user returns.
 */
internal fun openWithUser(
    scope: CoroutineScope,
    state: AppState,
    onOpenChat: (Long, String) -> Unit,
    snackbar: SnackbarHostState,
    userId: Long,
    title: String,
) {
    scope.launch {
        val result = state.api.createDirect(userId)
        // showSnackbar suspends until the message is dismissed or times out. return@launch then
        // ends the coroutine, so the failure path never reaches getOrThrow.
        result.exceptionOrNull()?.let { e ->
            snackbar.showSnackbar(I18n.get("conversations.createConvFailed").replace("{msg}", e.toUserMessage()))
            return@launch
        }
        // This cannot throw, because every failure returned above.
        val conv = result.getOrThrow()
        state.loadConversations()
        // The fallback chain is the caller's title, then the conversation's name, then a template
        // with "{id}" replaced. With both blank and id 42, the name is the fallback text
        // containing "42".
        val chatName = title.ifBlank { conv.name.ifBlank { I18n.get("conversations.convFallbackName").replace("{id}", conv.id.toString()) } }
        onOpenChat(conv.id, chatName)
    }
}

@Composable
private fun NewConvActionRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row is the touch target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 44 dp tile with rounded corners, tinted with primary at 16% alpha behind a 22 dp
        // primary icon.
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The chevron has no content description, so the title and subtitle text carry the row's
        // meaning.
        Icon(Icons.Filled.ChevronRight, null, tint = MaterialTheme.colorScheme.outline)
    }
}

/** A contact (shown by alias when set); a tap opens the direct chat. No divider after the last row. */
@Composable
private fun ContactRow(index: Int, contact: Contact, total: Int, state: AppState, scope: CoroutineScope, onOpenChat: (Long, String) -> Unit, snackbar: SnackbarHostState) {
    // A contact with no profile renders nothing; the screen already filters these out before
    // building rows.
    val profile = contact.profile ?: return
    val name = contact.alias.ifBlank { profile.displayName }
    // The click action is rebuilt only when contact or name changes. Changes to scope, state or
    // callbacks alone reuse the remembered action.
    val onClick = remember(contact, name) { OpenContactChatAction(contact, name, scope, state, onOpenChat, snackbar) }
    // The profile copy carries the alias as displayName, so UserSearchItem shows the alias without
    // knowing about contacts.
    UserSearchItem(profile.copy(displayName = name), state.api.mediaClient, onClick)
    // The divider is skipped only after the last row; with total 3, dividers follow indexes 0 and
    // 1.
    if (index < total - 1) RowDivider(80)
}

/** A user found by the search; a tap opens the direct chat. */
@Composable
private fun UserRow(index: Int, user: UserProfile, total: Int, state: AppState, scope: CoroutineScope, onOpenChat: (Long, String) -> Unit, snackbar: SnackbarHostState) {
    // Keyed only on user, so the same profile keeps its click action across recompositions even if
    // the other arguments change.
    val onClick = remember(user) { OpenUserChatAction(user, scope, state, onOpenChat, snackbar) }
    UserSearchItem(user, state.api.mediaClient, onClick)
    if (index < total - 1) RowDivider(80)
}
