package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.Contact
import im.hermes.client.model.Group
import kotlinx.coroutines.coroutineScope

private val OnlineGreen = Color(0xFF4CAF50)

/**
 * Contacts list with search, an add-contact dialog, group creation and a remove confirmation. Data
 * comes from the AppState flows, and navigation goes through the callbacks. externalSearchTrigger
 * is a counter: each change after the first composition opens search with an empty query.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactsScreen(
    appState: AppState,
    onContactSelected: (Long) -> Unit = {},
    onSendMessage: (Long, String) -> Unit = { _, _ -> },
    onGroupSelected: (Group) -> Unit = {},
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    externalSearchTrigger: Int = 0,
) {
    // ── Search state ────────────────────────────────────────────────────────
    var searchMode by remember { mutableStateOf(false) }
    // The state object is kept alongside the delegate so the search field can write the query
    // directly. Both read and write the same value.
    val searchQueryState = remember { mutableStateOf("") }
    var searchQuery by searchQueryState
    val searchFocusRequester = remember { FocusRequester() }
    var hasInitializedSearch by remember { mutableStateOf(false) }

    // ── UI state ────────────────────────────────────────────────────────────
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // ── Collect AppState flows ──────────────────────────────────────────────
    val contacts by appState.contacts.collectAsState()
    val blockList by appState.blockList.collectAsState()
    val incomingContacts by appState.incomingContacts.collectAsState()
    val groups by appState.groups.collectAsState()

    // ── Local UI state ──────────────────────────────────────────────────────
    var isLoading by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    var showCreateGroup by remember { mutableStateOf(false) }
    var addContactInput by remember { mutableStateOf("") }
    var addContactError by remember { mutableStateOf<String?>(null) }
    var addContactLoading by remember { mutableStateOf(false) }
    // Holds the contact waiting for removal confirmation. It is set through onRemoveContact, and a
    // non-null value shows the remove dialog.
    var selectedContact by remember { mutableStateOf<Contact?>(null) }
    // Owned here but changed by the body through onSelectedGroupChange.
    var selectedGroup by remember { mutableStateOf<Group?>(null) }

    // External search trigger — enters search mode, skipping the first composition
    LaunchedEffect(externalSearchTrigger) {
        // The first run of this effect only marks setup as done. A trigger value already present
        // when the screen appears never opens search; only a later change of the counter does. The
        // flag is remembered, so this skip happens once per screen instance.
        if (!hasInitializedSearch) {
            hasInitializedSearch = true
            return@LaunchedEffect
        }
        // Zero is the default and means no search was requested.
        if (externalSearchTrigger > 0) {
            // Clears the query before the bar opens so an earlier query does not filter the list.
            searchQuery = ""
            searchMode = true
        }
    }

    // Auto-focus search field when entering search mode
    LaunchedEffect(searchMode) {
        if (searchMode) {
            // requestFocus throws if the requester is not yet attached to the search field. A
            // failure here just leaves the field unfocused instead of crashing.
            kotlin.runCatching { searchFocusRequester.requestFocus() }
        }
    }

    // ── Load data on first enter ────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // Show the spinner only when nothing is cached yet
        val nothingLoaded = contacts.isEmpty() &&
            blockList.isEmpty() &&
            incomingContacts.isEmpty() &&
            groups.isEmpty()
        // The check uses the cached flows as they were at first launch. If anything is cached, it
        // shows at once with no spinner while the load still refreshes it.
        if (nothingLoaded) {
            isLoading = true
        }
        try {
            // coroutineScope returns only after every coroutine started inside it has finished, so
            // the spinner stays up for the whole load.
            coroutineScope {
                loadContactsData(appState)
            }
        } finally {
            // Runs on failure and on cancellation too, such as leaving the screen, so the spinner
            // never sticks.
            isLoading = false
        }
    }

    // ── Scaffold ────────────────────────────────────────────────────────────
    Scaffold(
        topBar = {
            if (searchMode) {
                // Search mode swaps the large header for a compact bar with the text field and a
                // cancel button.
                TopAppBar(
                    title = { searchBarTitle(searchFocusRequester, searchQueryState) },
                    actions = {
                        Spacer(Modifier.width(8.dp))
                        TextButton(onClick = { searchMode = false; searchQuery = "" }) {
                            Text(tr("common.cancel"))
                        }
                        Spacer(Modifier.width(4.dp))
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        scrolledContainerColor = MaterialTheme.colorScheme.surface,
                    ),
                )
            } else {
                // Header with a large title and an add-contact button
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp)
                        .padding(top = 10.dp, bottom = 6.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = tr("contacts.title"), modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary)
                                .clickable {
                                    // Each opening starts from empty input and no error, so the
                                    // previous attempt's text and message never carry over.
                                    addContactInput = ""
                                    addContactError = null
                                    showAddDialog = true
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.PersonAdd,
                                contentDescription = tr("contacts.addContact"),
                                modifier = Modifier.size(20.dp),
                                tint = MaterialTheme.colorScheme.onPrimary,
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // Search bar — tap enters search mode
                    Row(
                        modifier = Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)).clickable { searchMode = true }.padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.width(8.dp))
                        Text(tr("contacts.searchPlaceholder"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        ContactsBody(
            padding = padding,
            scope = scope,
            appState = appState,
            snackbarHostState = snackbarHostState,
            contacts = contacts,
            blockList = blockList,
            incomingContacts = incomingContacts,
            groups = groups,
            isLoading = isLoading,
            searchMode = searchMode,
            searchQuery = searchQuery,
            selectedGroup = selectedGroup,
            onSelectedGroupChange = { selectedGroup = it },
            onCreateGroup = { showCreateGroup = true },
            onRemoveContact = { selectedContact = it },
            onContactSelected = onContactSelected,
            onSendMessage = onSendMessage,
            onGroupSelected = onGroupSelected,
            onRetry = onRetry,
        )
    }

    // Add contact dialog
    if (showAddDialog) {
        // Tapping outside does nothing while an add is in flight. Cancel and confirm are disabled
        // too, so the dialog stays open until the action reports back.
        AlertDialog(
            onDismissRequest = { if (!addContactLoading) showAddDialog = false },
            title = { Text(tr("contacts.addContact")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tr("contacts.addContactHint"))
                    // Any edit clears the error, so the message only describes the input that was
                    // actually submitted.
                    OutlinedTextField(
                        value = addContactInput,
                        onValueChange = { addContactInput = it; addContactError = null },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(tr("contacts.usernameWithDeviceId")) },
                        placeholder = { Text(tr("contacts.usernameHint")) },
                        supportingText = addContactError?.let { err -> { Text(err, color = MaterialTheme.colorScheme.error) } },
                        isError = addContactError != null,
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        addContactAction(
                            scope = scope,
                            appState = appState,
                            snackbarHostState = snackbarHostState,
                            input = addContactInput,
                            onError = { addContactError = it },
                            onLoadingChange = { addContactLoading = it },
                            onDone = { showAddDialog = false },
                        )
                    },
                    enabled = !addContactLoading,
                ) {
                    // While loading, the spinner takes the label's place. The disabled button
                    // blocks a second request for the same input.
                    if (addContactLoading) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text(tr("contacts.addButton"))
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }, enabled = !addContactLoading) {
                    Text(tr("common.cancel"))
                }
            },
        )
    }

    // Create group dialog (reuse from ConversationsScreen)
    if (showCreateGroup) {
        // The dialog lists the current contacts as possible members. It closes only through
        // onDismiss or the action's onDone.
        CreateGroupDialog(
            contacts = contacts,
            mediaClient = appState.api.mediaClient,
            onDismiss = { showCreateGroup = false },
            onCreate = { name, members ->
                createGroupAction(
                    scope = scope,
                    appState = appState,
                    snackbarHostState = snackbarHostState,
                    name = name,
                    members = members,
                    onDone = { showCreateGroup = false },
                    onGroupSelected = onGroupSelected,
                )
            },
        )
    }

    // Remove contact confirmation
    selectedContact?.let { contact ->
        val name = contact.profile?.displayName ?: tr("contacts.thisContact")
        // Clearing selectedContact closes this dialog, whether by cancel, outside tap or the end
        // of the removal.
        AlertDialog(
            onDismissRequest = { selectedContact = null },
            title = { Text(tr("contacts.removeContact")) },
            text = { Text(tr("contacts.removeConfirm").replace("{n}", name)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        removeContactAction(
                            contact = contact,
                            scope = scope,
                            appState = appState,
                            snackbarHostState = snackbarHostState,
                            onDone = { selectedContact = null },
                        )
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) {
                    Text(tr("contacts.remove"))
                }
            },
            dismissButton = {
                TextButton(onClick = { selectedContact = null }) {
                    Text(tr("common.cancel"))
                }
            },
        )
    }
}
