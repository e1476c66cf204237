/*
 * Shows the user's groups as a scrolling list and offers two dialogs, one to create a group and
 * one to join a group by invite link. GroupsScreen collects the group list from AppState and
 * starts one load when it first enters composition. It then shows a spinner, an empty hero card or
 * a lazy list of GroupListItem rows. Each dialog keeps its input, error text and busy flag in
 * remembered state; the toolbar buttons reset that state before opening, and the confirm handlers
 * call AppState in a coroutine, then show a snackbar on success or put the error under the field.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Group
import io.ktor.client.HttpClient
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyItemScope

/** 分组列表 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupsScreen(appState: AppState, onOpenGroupDetail: (Group) -> Unit) {
    // The list comes from AppState's flow, so the screen recomposes whenever AppState emits a new
    // list; nothing here writes to it directly.
    val groups by appState.groups.collectAsState()
    // Coroutines launched from the dialogs belong to this composition and are cancelled if the
    // screen leaves composition while a request is still running.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Covers only the initial loadGroups call, not create or join requests.
    var isLoading by remember { mutableStateOf(false) }

    // Create-dialog state: name and description inputs, the error shown under the name field, and
    // a busy flag that locks the dialog while the request runs.
    var showCreateDialog by remember { mutableStateOf(false) }
    var groupNameInput by remember { mutableStateOf("") }
    var groupDescInput by remember { mutableStateOf("") }
    var createError by remember { mutableStateOf<String?>(null) }
    var isCreating by remember { mutableStateOf(false) }

    // Join-dialog state, built the same way as the create-dialog state: link input, error text and
    // busy flag.
    var showJoinDialog by remember { mutableStateOf(false) }
    var joinLinkInput by remember { mutableStateOf("") }
    var joinError by remember { mutableStateOf<String?>(null) }
    var isJoining by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition; finally clears the spinner whether loadGroups returns or throws.
    LaunchedEffect(Unit) {
        isLoading = true
        try {
            appState.loadGroups()
        } finally {
            isLoading = false
        }
    }

    // Both toolbar buttons clear the previous input and error before opening their dialog, so a
    // dialog never reopens with stale text.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    IconButton(onClick = {
                        joinLinkInput = ""
                        joinError = null
                        showJoinDialog = true
                    }) {
                        Text(tr("groups.joinGroup"))
                    }
                    IconButton(onClick = {
                        groupNameInput = ""
                        groupDescInput = ""
                        createError = null
                        showCreateDialog = true
                    }) {
                        Text(tr("groups.createGroup"))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: the spinner is checked first, so an empty list shows the
            // spinner while loading and the hero card only after loading ends.
            when {
                isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                groups.isEmpty() -> GroupsEmptyState()
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp)) {
                    // A fixed string key keeps the header apart from the group rows, which are
                    // keyed by id.
                    item(key = "groups.sectionLabel") {
                        // The header text replaces the {n} placeholder with the list size, so five
                        // groups turn {n} into 5.
                        SectionLabel(tr("contacts.groupsHeader").replace("{n}", groups.size.toString()))
                    }
                    // Keying by id lets Compose keep a row's state, such as an avatar that is
                    // still loading, when the list changes; ids must be unique, because LazyColumn
                    // rejects duplicate keys.
                    items(groups, key = { it.id }) { g ->
                        GroupListItem(g, appState.httpClient) { onOpenGroupDetail(g) }
                    }
                }
            }
        }
    }

    // Tapping outside the dialog or pressing back is ignored while isCreating is true, so the
    // dialog cannot close in the middle of a request.
    if (showCreateDialog) {
        AlertDialog(
            onDismissRequest = { if (!isCreating) showCreateDialog = false },
            title = { Text(tr("groups.createGroup")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each edit clears createError, so the red message disappears on the first
                    // keystroke; supportingText exists only while an error is set.
                    OutlinedTextField(
                        value = groupNameInput,
                        onValueChange = { groupNameInput = it; createError = null },
                        label = { Text(tr("groups.nameLabel")) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        isError = createError != null,
                        supportingText = createError?.let { { Text(it, color = MaterialTheme.colorScheme.error) } },
                    )
                    // The description is optional and shows up to three lines.
                    OutlinedTextField(
                        value = groupDescInput,
                        onValueChange = { groupDescInput = it },
                        label = { Text(tr("groups.descLabel")) },
                        maxLines = 3,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val name = groupNameInput.trim()
                        if (name.isBlank()) {
                            // The name is checked after trimming, so input of only spaces shows
                            // the error and returns from the click handler without starting a
                            // request.
                            createError = I18n.get("groups.nameRequired"); return@TextButton
                        }
                        isCreating = true
                        scope.launch {
                            // runCatching turns any exception from createGroup into the failure
                            // path; the dialog then shows the exception message, or a generic text
                            // when the message is null.
                            runCatching {
                                // A blank description is sent as null rather than as an empty
                                // string, so input of only spaces becomes null.
                                appState.createGroup(name, groupDescInput.trim().ifBlank { null })
                            }.onSuccess {
                                // showSnackbar suspends until the snackbar is dismissed, so the
                                // dialog closes and isCreating resets only after the snackbar goes
                                // away.
                                snackbar.showSnackbar(
                                    I18n.fmt("groups.created", "name" to name, "id" to it.id),
                                )
                                showCreateDialog = false
                            }.onFailure { e ->
                                createError = e.message ?: I18n.get("common.failed")
                            }
                            // Runs after both success and failure, which re-enables the buttons
                            // and dismissal.
                            isCreating = false
                        }
                    },
                    enabled = !isCreating,
                ) {
                    // While a request runs, a small spinner takes the place of the button label.
                    if (isCreating) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text(tr("groups.createButton"))
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showCreateDialog = false }, enabled = !isCreating) {
                    Text(tr("common.cancel"))
                }
            },
        )
    }

    // Works like the create dialog, but calls acceptInvite with the link.
    if (showJoinDialog) {
        AlertDialog(
            onDismissRequest = { if (!isJoining) showJoinDialog = false },
            title = { Text(tr("groups.joinGroup")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tr("groups.joinDialogHint"))
                    OutlinedTextField(
                        value = joinLinkInput,
                        onValueChange = { joinLinkInput = it; joinError = null },
                        label = { Text(tr("groups.inviteLinkLabel")) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        isError = joinError != null,
                        supportingText = joinError?.let { { Text(it, color = MaterialTheme.colorScheme.error) } },
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (joinLinkInput.isBlank()) {
                            // isBlank already ignores whitespace, so the trimmed link passed on
                            // below is never empty.
                            joinError = I18n.get("groups.inviteLinkRequired"); return@TextButton
                        }
                        isJoining = true
                        scope.launch {
                            runCatching {
                                appState.acceptInvite(joinLinkInput.trim())
                            }.onSuccess {
                                // The returned group may be null, or may have no name; orEmpty
                                // then puts an empty name into the message instead of failing.
                                snackbar.showSnackbar(I18n.fmt("groups.joined", "name" to it.group?.name.orEmpty()))
                                showJoinDialog = false
                            }.onFailure { e ->
                                joinError = e.message ?: I18n.get("groups.joinFailed")
                            }
                            // Runs after both success and failure, so the join dialog becomes
                            // usable again.
                            isJoining = false
                        }
                    },
                    enabled = !isJoining,
                ) {
                    if (isJoining) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text(tr("groups.joinButton"))
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showJoinDialog = false }, enabled = !isJoining) {
                    Text(tr("common.cancel"))
                }
            },
        )
    }
}

@Composable
private fun GroupsEmptyState() {
    // Fills the screen and centres the hero card both horizontally and vertically.
    Column(
        Modifier.fillMaxSize().padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        HeroCard(content = ComposableSingletonsGroupsScreenKt.emptyStateContent)
    }
}

@Composable
private fun GroupListItem(group: Group, client: HttpClient, onClick: () -> Unit) {
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(start = 16.dp, end = 12.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shown while the avatar loads, or instead of it when the group has none
            val avatarFallback: @Composable () -> Unit = {
                Box(
                    Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
            }
            // A blank avatar URL skips the network load and draws the plain placeholder circle
            // straight away.
            if (group.avatarUrl.isNotBlank()) {
                RemoteImage(
                    url = group.avatarUrl,
                    httpClient = client,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp).clip(CircleShape),
                    fallback = avatarFallback,
                )
            } else {
                avatarFallback()
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all leftover width, so the count and chevron keep
            // their size and long names are cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(
                    group.name,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // The subtitle is the description when there is one, otherwise the member count; a
                // group with no description and 12 members shows the count text with {n} replaced
                // by 12.
                val sub = if (group.description.isNotBlank()) {
                    group.description
                } else {
                    tr("groups.memberCount").replace("{n}", group.memberCount.toString())
                }
                Text(
                    sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The trailing count appears only when the description has taken the subtitle, so the
            // count is never shown twice.
            if (group.description.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                Text(
                    tr("groups.memberCount").replace("{n}", group.memberCount.toString()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.outline,
            )
        }
        // The value 72 equals the 16dp start padding plus the 44dp avatar plus the 12dp spacer,
        // the offset where the row's text begins.
        RowDivider(72)
    }
}

/**
 * Renders the row at a given index of its own list, passing appState.api.mediaClient as the avatar
 * client where GroupsScreen passes appState.httpClient; clicking the row reports that row's group
 * to onOpenGroupDetail.
 */
private class GroupsScreenItemContent(
    private val items: List<Group>,
    private val appState: AppState,
    private val onOpenGroupDetail: (Group) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within 0 until items.size, otherwise the list lookup throws.
        val group = items[index]
        GroupListItem(
            group = group,
            client = appState.api.mediaClient,
            onClick = { onOpenGroupDetail(group) }
        )
    }
}
