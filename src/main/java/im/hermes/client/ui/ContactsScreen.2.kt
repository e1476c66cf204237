/*
 * Shows the contacts tab as one screen of contacts, groups, incoming requests and blocked entries,
 * with in-place search. Each list and each UI flag lives in remembered Compose state, so changing
 * any of them recomposes the screen. On each recomposition the search query is trimmed and applied
 * to the lists, and then one of four views is chosen: a spinner, a no-results message, an empty
 * state with quick actions, or the full lazy list. The full list is built by contactsListItems,
 * which gets the filtered lists together with the state holders it shares with this screen.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.Group
import im.hermes.client.model.IncomingContact

/**
 * Navigation and list events are passed in as callbacks, so the screen itself only owns display
 * state; the defaulted callbacks do nothing unless the caller supplies them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactsScreen(
    appState: AppState,
    onContactClick: (userId: String, displayName: String) -> Unit,
    onGroupClick: (groupId: String, groupName: String) -> Unit,
    onBlockClick: (BlockEntry) -> Unit = {},
    onIncomingClick: (IncomingContact) -> Unit = {},
    onGroupCreate: () -> Unit = {},
    onIncomingContactsChanged: (List<IncomingContact>) -> Unit = {},
) {
    // These holders survive recomposition but start out empty whenever the screen enters
    // composition again.
    val contacts = remember { mutableStateOf(listOf<Contact>()) }
    val groups = remember { mutableStateOf(listOf<Group>()) }
    val blocks = remember { mutableStateOf(listOf<BlockEntry>()) }
    val incomingContacts = remember { mutableStateOf(listOf<IncomingContact>()) }

    val searchQuery = remember { mutableStateOf("") }
    val searchActive = remember { mutableStateOf(false) }

    // This scope is tied to the screen's composition and is used to show snackbars from click
    // handlers.
    val scope = rememberCoroutineScope()
    val showAddDialog = remember { mutableStateOf(false) }
    val snackbarHost = remember { SnackbarHostState() }
    val isLoading = remember { mutableStateOf(false) }

    // The menu kind and the id are kept as a pair and passed together to contactsListItems.
    val ctxMenuKind = remember { mutableStateOf(ContactsContextKind.NONE) }
    val ctxMenuId = remember { mutableStateOf("") }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = { Spacer(Modifier.height(0.dp)) },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHost) { data ->
                HeronSnackbarHost(
                    data = data,
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                )
            }
        },
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The query is trimmed before filtering, so " ann " becomes "ann" and an all-space
            // query counts as empty.
            val query = searchQuery(searchQuery).trim()
            // Filtering runs only while search is active and the trimmed query is not empty;
            // otherwise the full list is used. A contact with no profile is treated as empty text,
            // so it matches no non-empty query. With "ann", display name "Joanna" matches even if
            // the username is "jo".
            val filteredContacts = if (isSearchActive(searchActive) && query.isNotEmpty()) {
                contacts(contacts).filter { contact ->
                    val displayName = contact.profile?.displayName ?: ""
                    val username = contact.profile?.username ?: ""
                    displayName.contains(query, ignoreCase = true) ||
                        username.contains(query, ignoreCase = true)
                }
            } else {
                contacts(contacts)
            }
            val filteredGroups = if (isSearchActive(searchActive) && query.isNotEmpty()) {
                groups(groups).filter { group -> group.name.contains(query, ignoreCase = true) }
            } else {
                groups(groups)
            }
            // Incoming requests match on display name only, not username.
            val filteredIncoming = if (isSearchActive(searchActive) && query.isNotEmpty()) {
                incomingContacts(incomingContacts).filter { incoming ->
                    (incoming.profile?.displayName ?: "").contains(query, ignoreCase = true)
                }
            } else {
                incomingContacts(incomingContacts)
            }
            // Blocked entries are hidden while searching
            val filteredBlocks = if (isSearchActive(searchActive)) {
                emptyList()
            } else {
                blocks(blocks)
            }

            // Loading takes priority over every other view, even while search results exist.
            if (isLoading(isLoading)) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (isSearchActive(searchActive) && query.isNotEmpty() && filteredContacts.isEmpty() &&
                filteredGroups.isEmpty() && filteredIncoming.isEmpty()
            ) {
                Column(
                    modifier = Modifier.align(Alignment.Center).padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = tr("contacts.noSearchResults"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            } else if (!isSearchActive(searchActive) && contacts(contacts).isEmpty() &&
                blocks(blocks).isEmpty() && incomingContacts(incomingContacts).isEmpty() &&
                groups(groups).isEmpty()
            ) {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The first action opens the add dialog through showAddDialog, and the second
                    // shows a snackbar in scope.
                    QuickActionRow(
                        { setFlag(showAddDialog, true) },
                        { showQuickActionSnackbar(scope, snackbarHost) },
                        onGroupCreate,
                    )
                    Box(modifier = Modifier.weight(1f)) {
                        ContactsEmptyState()
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Besides the filtered lists, this call receives the unfiltered contacts
                    // holder and the shared dialog, search and menu state.
                    contactsListItems(
                        filteredContacts,
                        filteredGroups,
                        filteredIncoming,
                        filteredBlocks,
                        searchActive,
                        scope,
                        onGroupCreate,
                        showAddDialog,
                        snackbarHost,
                        appState,
                        onContactClick,
                        ctxMenuKind,
                        ctxMenuId,
                        onIncomingClick,
                        onBlockClick,
                        contacts,
                    )
                }
            }
        }
    }
}
