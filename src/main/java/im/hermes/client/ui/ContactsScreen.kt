/*
 * Builds the contacts screen for a Compose UI. ContactsScreen collects contacts, the block list,
 * incoming requests and groups from AppState flows and starts one load each time it enters
 * composition. It hands the data to ContactsBody, which lays it out in a single LazyColumn:
 * request rows, a favourites section, letter sections, group rows and blocked rows, or only the
 * filtered hits while search mode is on. The row composables draw single entries through
 * AvatarCircle, and formatLastSeen turns a timestamp string into a status label. Values flow down
 * and requests flow back up through callbacks and shared MutableState. The add, create-group and
 * remove actions launch their work on the screen's composition-bound scope.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.LocalDining
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Voicemail
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.BlockEntry
import im.hermes.client.model.Contact
import im.hermes.client.model.Group
import im.hermes.client.model.IncomingContact
import im.hermes.client.model.UserProfile
import im.hermes.client.platformCurrentTimeMillis
import im.hermes.client.ui.theme.avatarColorFor
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Colour for the status line when formatLastSeen reports the contact as online. It is internal, so
 * it is visible across the module.
 */
internal val OnlineGreen = Color(0xFF4CAF50)

/**
 * Owns the screen's UI state: search mode and query, the loading flag, dialog visibility, the
 * add-contact input and error, and the contact pending removal. It wires that state to the list
 * and dialogs. Raising externalSearchTrigger to a new positive value opens search from outside.
 * onContactSelected, onSendMessage and onGroupSelected pass through to the list, and onRetry fires
 * when the empty state is tapped.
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
    // Kept as a MutableState object as well as the delegated var below. searchBarTitle receives
    // the object and writes to it, while searchQuery reads and writes the same state, so typing,
    // the clear button and Cancel all act on one value.
    val searchQueryState = remember { mutableStateOf("") }
    var searchQuery by searchQueryState
    val searchFocusRequester = remember { FocusRequester() }
    // Lets the trigger effect skip its first run, so a trigger value already present at first
    // composition does not open search by itself. Because it is remembered, it resets if the
    // screen leaves and re-enters composition, and the skip then happens again.
    var hasInitializedSearch by remember { mutableStateOf(false) }

    // ── UI state ────────────────────────────────────────────────────────────
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope bound to this composition. Jobs launched by the add, create-group and remove actions,
    // and by the list rows, are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // ── Collect AppState flows ──────────────────────────────────────────────
    val contacts by appState.contacts.collectAsState()
    // Each flow is read as Compose state, so an AppState update recomposes the screen with the new
    // list. These four lists also decide whether the first load shows a spinner.
    val blockList by appState.blockList.collectAsState()
    val incomingContacts by appState.incomingContacts.collectAsState()
    val groups by appState.groups.collectAsState()

    // ── Local UI state ──────────────────────────────────────────────────────
    var isLoading by remember { mutableStateOf(false) }
    // The next three fields belong to the add dialog: the typed handle, the error text shown under
    // the field, and whether a request is in flight.
    var showAddDialog by remember { mutableStateOf(false) }
    var showCreateGroup by remember { mutableStateOf(false) }
    var addContactInput by remember { mutableStateOf("") }
    var addContactError by remember { mutableStateOf<String?>(null) }
    var addContactLoading by remember { mutableStateOf(false) }
    // Non-null while the remove confirmation is shown. It is set when ContactsBody forwards a
    // removal request, and cleared by Cancel, by dismissal, or by removeContactAction before its
    // request starts.
    var selectedContact by remember { mutableStateOf<Contact?>(null) }
    // Updated through onSelectedGroupChange when a group row is clicked and passed back down to
    // ContactsBody; the screen itself only stores it.
    var selectedGroup by remember { mutableStateOf<Group?>(null) }

    // External search trigger — enters search mode, skipping the first composition
    LaunchedEffect(externalSearchTrigger) {
        // The first launch only marks initialization done, whatever the trigger value. Example:
        // composed with trigger 3, nothing happens; the caller later passes 4, the effect restarts
        // and opens search with an empty query.
        if (!hasInitializedSearch) {
            hasInitializedSearch = true
            return@LaunchedEffect
        }
        // Zero or negative values never open search, so a trigger reset to 0 does nothing.
        if (externalSearchTrigger > 0) {
            searchQuery = ""
            searchMode = true
        }
    }

    // Auto-focus search field when entering search mode
    LaunchedEffect(searchMode) {
        // requestFocus can throw when the requester is not yet attached to a composed field.
        // runCatching swallows that case instead of failing the effect.
        if (searchMode) {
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
        // Example: contacts cached from an earlier visit make nothingLoaded false, so the list
        // shows at once while the refresh runs without a spinner.
        if (nothingLoaded) {
            isLoading = true
        }
        // The finally block clears the flag whether loading finishes, throws, or is cancelled
        // because the screen left composition.
        try {
            // coroutineScope suspends until every child launched inside it completes. The spinner
            // therefore stays up until all loading work ends, and a failing child cancels its
            // siblings and rethrows here.
            coroutineScope {
                loadContactsData(appState)
            }
        } finally {
            isLoading = false
        }
    }

    // ── Scaffold ────────────────────────────────────────────────────────────
    Scaffold(
        topBar = {
            if (searchMode) {
                // In search mode the large header is replaced by an app bar whose title is the
                // editable search field. Cancel leaves search and clears the query, so the next
                // search starts empty.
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
                        // Circular 40 dp add button. The title's weight(1f) takes the remaining
                        // width and pushes it to the end of the row.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.primary)
                                .clickable {
                                    // Clears the input and any error left from an earlier attempt
                                    // before the dialog opens.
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
                        // This row only looks like a field: it holds an icon and a placeholder.
                        // Clicking anywhere on it switches to the real TextField in the app bar,
                        // which the focus effect then focuses.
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
        // Outside taps and back presses are ignored while a request is in flight, and Cancel is
        // disabled for the same span, so the dialog cannot close under a running add.
        AlertDialog(
            onDismissRequest = { if (!addContactLoading) showAddDialog = false },
            title = { Text(tr("contacts.addContact")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(tr("contacts.addContactHint"))
                    // Editing clears the error, so the red message disappears on the next
                    // keystroke. supportingText is null when there is no error, so no slot is
                    // drawn for it.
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
                    // While loading, the confirm button shows a small spinner in place of its
                    // label and is disabled, so a second tap cannot start a second add.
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
        // Offers the current contacts as candidates. onCreate hands the name and member ids to
        // createGroupAction, which closes this dialog before the request runs.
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
        // Confirm calls removeContactAction, which clears selectedContact first, so the dialog
        // closes at once and the removal runs in the background.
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

/**
 * Heading above a section of rows. The surface background keeps it opaque over the list.
 */
@Composable
internal fun ContactSectionHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(start = 20.dp, top = 10.dp, end = 16.dp, bottom = 4.dp)
    )
}

/** Returns (display string, isOnlineNow). isOnlineNow = true if seen within last 5 minutes. */
internal fun formatLastSeen(lastSeenAt: String): Pair<String, Boolean> {
    // Only the first 19 characters are read, as fixed-position fields laid out as
    // YYYY-MM-DD?HH:MM:SS. The separators are not checked, anything after them (fractional seconds
    // or an offset) is ignored, and the time is treated as UTC. Blank or shorter input gives an
    // empty label.
    if (lastSeenAt.isBlank() || lastSeenAt.length < 19) return Pair("", false)
    return try {
        // A non-digit field makes toInt throw, and the catch below turns that into an empty label.
        val year   = lastSeenAt.substring(0, 4).toInt()
        val month  = lastSeenAt.substring(5, 7).toInt()
        val day    = lastSeenAt.substring(8, 10).toInt()
        val hour   = lastSeenAt.substring(11, 13).toInt()
        val minute = lastSeenAt.substring(14, 16).toInt()
        val second = lastSeenAt.substring(17, 19).toInt()
        val daysSinceEpoch = daysFromEpoch(year, month, day)
        // Example: 1970-01-02T00:01:05 gives one day since the epoch, so 86400 + 0 + 60 + 5 =
        // 86465 seconds.
        val epochSeconds = daysSinceEpoch * 86400L + hour * 3600L + minute * 60L + second
        val epochMs = epochSeconds * 1000L
        val nowMs = platformCurrentTimeMillis()
        val diffMs = nowMs - epochMs
        // A timestamp ahead of the device clock gives a negative difference, which yields an empty
        // label rather than online.
        if (diffMs < 0) return Pair("", false)
        val diffMinutes = diffMs / 60_000
        when {
            // Buckets use whole minutes, and integer division truncates. Examples: 3 minutes shows
            // online; 59 shows the minutes label with 59; 90 shows the hours label with 1; 1500
            // shows yesterday; 4000 shows the days label with 2.
            diffMinutes < 5      -> Pair(I18n.get("contacts.online"), true)
            diffMinutes < 60     -> Pair(I18n.get("contacts.lastSeenMinutes").replace("{n}", diffMinutes.toString()), false)
            diffMinutes < 1440   -> Pair(I18n.get("contacts.lastSeenHours").replace("{n}", (diffMinutes / 60).toString()), false)
            diffMinutes < 2880   -> Pair(I18n.get("contacts.lastSeenYesterday"), false)
            else                 -> Pair(I18n.get("contacts.lastSeenDays").replace("{n}", (diffMinutes / 1440).toString()), false)
        }
    } catch (_: Exception) { Pair("", false) }
}

// Days since the Unix epoch for a calendar date, via the Julian day number.
private fun daysFromEpoch(year: Int, month: Int, day: Int): Long {
    // January and February count as months 13 and 14 of the previous year. This puts the leap day
    // at the end of the counted year, so the month term below needs no leap-year test.
    val y = if (month <= 2) year - 1 else year
    val m = if (month <= 2) month + 12 else month
    // a and b apply the Gregorian correction for century years.
    val a = y / 100
    val b = 2 - a + a / 4
    // Each fractional product is truncated by toLong. Trace for 1970-01-01: y=1969, m=13, a=19,
    // b=-13. Then 365.25*6685 becomes 2441696 and 30.6001*14 becomes 428. The sum
    // 2441696+428+1-13-1524 = 2440588, and subtracting 2440588 gives 0.
    return (365.25 * (y + 4716)).toLong() + (30.6001 * (m + 1)).toLong() + day + b - 1524 - 2440588
}


/**
 * Contact row — 简洁一行 + 长按菜单。
 *
 *  - 左：圆形头像
 *  - 中：备注名（粗体）+ 可选真实昵称副行（灰色）+ 最近上线时间
 *  - 右：两个工具按钮（onAction 1 / 2）
 *  - 长按整行 → 下拉菜单（星标 + 删除）
 */
@Composable
internal fun ContactListItem(
    contact: Contact,
    client: HttpClient,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onDismiss: () -> Unit,
    onFavoriteToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onAction: (Int) -> Unit = {},
) {
    // The alias wins when it is not blank, then the profile name, then a translated unknown label.
    // Example: alias Mom with profile name Alice shows Mom with a second line naming Alice. A
    // blank alias shows Alice and no second line.
    val profile = contact.profile
    val realName = profile?.displayName ?: tr("contacts.unknownUser")
    val primaryName = contact.alias.ifBlank { realName }
    val hasAlias = contact.alias.isNotBlank()
    val avatarUrl = profile?.avatarUrl ?: ""
    // The initial comes from the shown name, so an alias changes the avatar letter; an empty name
    // gives ?.
    val initial = primaryName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"

    // Recomputed only when lastSeenAt changes, not as the clock moves on. A null profile passes an
    // empty string, so no status line is drawn.
    val (statusText, isOnline) = remember(profile?.lastSeenAt) {
        formatLastSeen(profile?.lastSeenAt ?: "")
    }

    Box {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(contact.id) {
                        // Tap and long press share one detector. A tap calls onClick and a long
                        // press calls onLongPress. The block is keyed on contact.id, so detection
                        // restarts when the slot shows a different contact.
                        detectTapGestures(
                            onTap = { onClick() },
                            onLongPress = { onLongPress() },
                        )
                    }
                    .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar background comes from avatarColorFor applied to contactId.
                AvatarCircle(
                    text = initial,
                    avatarUrl = avatarUrl,
                    client = client,
                    size = 44.dp,
                    background = avatarColorFor(contact.contactId),
                    contentColor = Color.White,
                )
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // 备注名 + 可选星标
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            primaryName,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 16.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // The star appears beside the name only for favourites; the menu below
                        // offers the matching toggle.
                        if (contact.isFavorite) {
                            Icon(
                                Icons.Filled.Star,
                                contentDescription = tr("contacts.favoritedDesc"),
                                tint = Color(0xFFFFB300),
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                    // 副行：真实原昵称（仅在备注存在时显示）
                    if (hasAlias) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            tr("contacts.realNameLabel").replace("{n}", realName),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // 状态文本（最近上线）
                    if (statusText.isNotEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            statusText,
                            color = if (isOnline) OnlineGreen else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                        )
                    }
                }

                // 右侧工具按钮：onAction(1) / onAction(2)
                IconButton(
                    onClick = { onAction(1) },
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        Icons.Filled.LocalDining,
                        contentDescription = tr("contacts.momentsDesc"),
                        tint = Color(0xFF7C5CFF),
                        modifier = Modifier.size(20.dp),
                    )
                }
                IconButton(
                    onClick = { onAction(2) },
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        Icons.Filled.Voicemail,
                        contentDescription = tr("contacts.voiceDesc"),
                        tint = Color(0xFF2DD4BF),
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            // The inset 72 equals 16 start padding + 44 avatar + 12 spacer, which is where the
            // name column begins.
            RowDivider(start = 72)
        }

        // Long-press overflow menu
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            offset = DpOffset(56.dp, 0.dp),
        ) {
            // The first menu item depends on the current state. Favourites get the remove option,
            // calling onFavoriteToggle(false); other contacts get the add option, calling
            // onFavoriteToggle(true). No item sets expanded itself, so the menu stays open until
            // the caller's state changes.
            if (contact.isFavorite) {
                DropdownMenuItem(
                    text = { Text(tr("contacts.removeFromFavorites")) },
                    onClick = { onFavoriteToggle(false) },
                    leadingIcon = { Icon(Icons.Filled.StarBorder, null) },
                )
            } else {
                DropdownMenuItem(
                    text = { Text(tr("contacts.addToFavorites")) },
                    onClick = { onFavoriteToggle(true) },
                    leadingIcon = { Icon(Icons.Filled.Star, null) },
                )
            }
            HorizontalDivider()
            // onDelete is passed straight through. In ContactsListRowContent it is a
            // RemoveContactAction given contactToRemove, whose value ContactsBody forwards to the
            // confirmation dialog rather than deleting at once.
            DropdownMenuItem(
                text = { Text(tr("contacts.deleteContact")) },
                onClick = onDelete,
                leadingIcon = { Icon(Icons.Filled.DeleteOutline, null, tint = Color(0xFFEF4444)) },
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Incoming contact row
// ---------------------------------------------------------------------------

@Composable
internal fun IncomingContactItem(
    contact: IncomingContact,
    client: HttpClient,
    onViewProfile: () -> Unit,
    onAccept: () -> Unit
) {
    // Falls back to a translated label carrying the user id, both when the profile or name is
    // missing and when the name is blank. Example: userId 42 with a blank name shows the fallback
    // with {n} replaced by 42.
    val profile = contact.profile
    val displayName = profile?.displayName?.ifBlank {
        tr("contacts.userFallback").replace("{n}", contact.userId.toString())
    } ?: tr("contacts.userFallback").replace("{n}", contact.userId.toString())
    val initial = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    // The subtitle is @username when a username is present, otherwise a generic request line.
    // Tapping the row calls onViewProfile, and only the Accept button calls onAccept.
    ListItem(
        headlineContent = { Text(displayName) },
        supportingContent = {
            val username = profile?.username ?: ""
            val label = if (username.isNotBlank()) "@$username" else tr("contacts.incomingSub")
            Text(label, style = MaterialTheme.typography.bodySmall)
        },
        leadingContent = {
            AvatarCircle(
                text = initial,
                avatarUrl = profile?.avatarUrl,
                client = client,
                background = avatarColorFor(contact.userId),
                contentColor = Color.White
            )
        },
        trailingContent = {
            TextButton(onClick = onAccept) { Text(tr("contacts.accept")) }
        },
        modifier = Modifier.clickable { onViewProfile() }
    )
}

// ---------------------------------------------------------------------------
// Blocked user row
// ---------------------------------------------------------------------------

@Composable
internal fun BlockedUserItem(
    profile: UserProfile,
    client: HttpClient,
    onUnblock: () -> Unit
) {
    // The initial comes from the raw displayName, so a blank name draws ? while the headline shows
    // the unknown-user label. The headline is dimmed to 0.6 alpha and the avatar uses neutral
    // surface colours.
    val initial = profile.displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    ListItem(
        headlineContent = {
            Text(
                profile.displayName.ifBlank { tr("contacts.unknownUser") },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        },
        leadingContent = {
            AvatarCircle(
                text = initial,
                avatarUrl = profile.avatarUrl,
                client = client,
                background = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        trailingContent = {
            TextButton(onClick = onUnblock) { Text(tr("contacts.unblock")) }
        }
    )
}

@Composable
internal fun GroupRowItem(group: Group, client: HttpClient, onClick: () -> Unit) {
    // The whole row is clickable. The avatar colour is chosen by avatarColorFor from the group id.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarCircle(
            // Initial of the group name, or "G" when the name is empty.
            text = group.name.firstOrNull()?.uppercaseChar()?.toString() ?: "G",
            avatarUrl = group.avatarUrl,
            client = client,
            background = im.hermes.client.ui.theme.avatarColorFor(group.id),
            contentColor = Color.White,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                group.name,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(3.dp))
            // The {n} in the translated template is replaced with memberCount.
            Text(
                tr("contacts.memberCount").replace("{n}", "${group.memberCount}"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Draws a circle of the given size. It loads a remote image only when avatarUrl is not blank and
 * client is non-null. Example: an empty URL or a null client draws only the letter bubble, and
 * RemoteImage is never called.
 */
@Composable
internal fun AvatarCircle(
    text: String,
    avatarUrl: String? = null,
    client: HttpClient? = null,
    size: Dp = 52.dp,
    background: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
) {
    // Shown when there is no image to load, and by RemoteImage while loading or on failure.
    val fallback = @Composable {
        AvatarFallbackBubble(size = size, text = text, bg = background)
    }
    // Size and the circular clip go on the image modifier; the fallback bubble receives the size
    // separately.
    val mod = Modifier.size(size).clip(CircleShape)
    if (!avatarUrl.isNullOrBlank() && client != null) {
        RemoteImage(avatarUrl, client, null, mod, fallback = fallback)
    } else {
        fallback()
    }
}

// Accessors for the screen's remembered state.
private fun ContactsScreenLambda11(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda12(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * searchBarTitle reads and writes the query through ContactsScreenLambda14 and
 * ContactsScreenLambda15. Its writes therefore land in the same MutableState that ContactsScreen
 * reads through delegation.
 */
private fun ContactsScreenLambda14(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda15(state: MutableState<String>, value: String) { state.value = value }
private fun ContactsScreenLambda18(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda19(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda28(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda29(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda31(state: MutableState<Boolean>): Boolean = state.value
internal fun ContactsScreenLambda32(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda34(state: MutableState<Boolean>): Boolean = state.value
private fun ContactsScreenLambda35(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda37(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda40(state: MutableState<String>): String = state.value
private fun ContactsScreenLambda43(state: MutableState<Boolean>): Boolean = state.value
internal fun ContactsScreenLambda44(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun ContactsScreenLambda46(state: MutableState<Contact?>): Contact? = state.value
internal fun ContactsScreenLambda49(state: MutableState<Contact?>): Contact? = state.value

// Search text field with a clear button shown while the query is not empty.
@Composable
internal fun searchBarTitle(
    searchFocusRequester: FocusRequester,
    searchQuery: MutableState<String>
) {
    // Works on the MutableState passed in rather than on a value and a callback, so the state
    // owned by ContactsScreen changes directly as the user types.
    TextField(
        value = ContactsScreenLambda14(searchQuery),
        onValueChange = { ContactsScreenLambda15(searchQuery, it) },
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .focusRequester(searchFocusRequester),
        placeholder = { Text("Search") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (ContactsScreenLambda14(searchQuery).isNotEmpty()) {
                // Setting the query to an empty string hides this button on the next recomposition
                // and makes ContactsBody show no rows while search mode stays on.
                IconButton(onClick = { ContactsScreenLambda15(searchQuery, "") }) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}

/*
 * Draws one contact row of a lazy list, picked by index, and hands every row callback to
 * ContactListItem. Each callback object is built inside remember, keyed on the values it captures,
 * so it survives recomposition and is rebuilt only when one of those keys changes. All rows share
 * dropdownTarget, a single MutableState holding at most one contact, so at most one row's menu
 * counts as open at a time. contactToRemove is shared too, and it is passed only to the remove
 * request.
 */


internal class ContactsListRowContent(
    private val items: List<Contact>,
    private val appState: AppState,
    private val scope: CoroutineScope,
    private val onOpenChat: (Long, String) -> Unit,
    private val dropdownTarget: MutableState<Contact?>,
    private val snackbarHostState: SnackbarHostState,
    private val contactToRemove: MutableState<Contact?>,
) {
    /**
     * Called like a function from items(...) in ContactsBody with the row index. The remember
     * calls inside are tied to that item's slot in the lazy list.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val contact = items[index]
        // The media client is read from appState on every call and passed to the row for avatar
        // loading.
        val mediaClient = appState.api.mediaClient
        val dropdownContact = dropdownTarget.value
        // Ids are compared rather than whole objects, so the menu stays open when the row's
        // Contact is replaced by a new instance with the same id.
        val isMenuOpen = dropdownContact?.id == contact.id
        // Rebuilt when scope, contact, appState or onOpenChat changes. It becomes the row's
        // onClick, so a tap invokes it.
        val onMessage = remember(scope, contact, appState, onOpenChat) {
            OpenChatAction(scope, contact, appState, onOpenChat, snackbarHostState)
        }
        // Becomes the row's onLongPress and is given this row's contact and the shared
        // dropdownTarget. The row's menu counts as open when dropdownTarget holds a contact with
        // the same id.
        val onMenuClick = remember(contact) {
            SetDropdownContactAction(contact, dropdownTarget)
        }
        // No keys are given because the only value it captures is a constructor field, so it is
        // created once for this item's composition.
        val onDismissMenu = remember { ClearDropdownAction(dropdownTarget) }
        // Becomes onFavoriteToggle and receives the Boolean chosen in the menu: true to add the
        // favourite, false to remove it.
        val onToggleFollow = remember(scope, appState, contact) {
            FavoriteToggleHandler(scope, dropdownTarget, appState, contact, snackbarHostState)
        }
        // Becomes onDelete. Together with contactToRemove it feeds the handoff effect in
        // ContactsBody.
        val onRequestRemove = remember(contact) {
            RemoveContactAction(contact, dropdownTarget, contactToRemove)
        }
        // Unlike onMessage, it has no onOpenChat or snackbarHostState among its keys, because it
        // does not capture them.
        val onContactAction = remember(scope, appState, contact) {
            ConversationTypeHandler(scope, appState, contact)
        }
        // The row gets isMenuOpen as expanded, so the shared dropdownTarget decides which row's
        // menu is shown.
        ContactListItem(
            contact = contact,
            client = mediaClient,
            expanded = isMenuOpen,
            onClick = onMessage,
            onLongPress = onMenuClick,
            onDismiss = onDismissMenu,
            onFavoriteToggle = onToggleFollow,
            onDelete = onRequestRemove,
            onAction = onContactAction,
        )
    }
}

/** The contacts list itself: requests, favourites, A–Z sections, groups and blocked users, or the search hits. */
@Composable
private fun ContactsBody(
    padding: PaddingValues,
    scope: CoroutineScope,
    appState: AppState,
    snackbarHostState: SnackbarHostState,
    contacts: List<Contact>,
    blockList: List<BlockEntry>,
    incomingContacts: List<IncomingContact>,
    groups: List<Group>,
    isLoading: Boolean,
    searchMode: Boolean,
    searchQuery: String,
    selectedGroup: Group?,
    onSelectedGroupChange: (Group?) -> Unit,
    onCreateGroup: () -> Unit,
    onRemoveContact: (Contact) -> Unit,
    onContactSelected: (Long) -> Unit,
    onSendMessage: (Long, String) -> Unit,
    onGroupSelected: (Group) -> Unit,
    onRetry: () -> Unit,
) {
    // One media client serves every avatar in the list.
    val client = appState.api.mediaClient
    // One dropdownTarget and one contactToRemove are created for the whole list and handed to
    // every row, so at most one contact is held in each.
    val dropdownTarget = remember { mutableStateOf<Contact?>(null) }
    val contactToRemove = remember { mutableStateOf<Contact?>(null) }
    // Forwards a removal request to ContactsScreen, which opens the confirmation, then resets the
    // state to null. The reset lets the same contact be requested again, and the rerun it causes
    // with null does nothing.
    LaunchedEffect(contactToRemove.value) {
        contactToRemove.value?.let { onRemoveContact(it); contactToRemove.value = null }
    }
    // Holds the latest contacts list across recompositions, so code that keeps contactsState reads
    // the current list rather than the one captured when it was built.
    val contactsState = rememberUpdatedState(contacts)
    // The sort and section name: alias when not blank, else the profile name, else an empty
    // string.
    fun nameOf(c: Contact) = c.alias.ifBlank { c.profile?.displayName ?: "" }
    // The query is trimmed, and an empty query in search mode shows nothing rather than every
    // contact. The match is case-insensitive on the name or the username. Example: " ann " matches
    // alias Joanna or username anna_k.
    val q = searchQuery.trim()
    val shown = if (searchMode) {
        if (q.isEmpty()) emptyList() else contacts.filter { c ->
            nameOf(c).contains(q, true) || c.profile?.username?.contains(q, true) == true
        }
    } else contacts
    // Sorted by FavoriteFirstComparator, then by lowercased name, and grouped by key. Favourites
    // go under ★; everyone else goes under the uppercased first character if it is a letter,
    // otherwise #. Examples: alice goes to A, 9lives and an empty name go to #, and a CJK first
    // character becomes its own key. ★ is then moved first, and other keys are ordered by
    // SectionKeyComparator.
    val sections = remember(shown) {
        shown.sortedWith(FavoriteFirstComparator().thenBy { nameOf(it).lowercase() })
            .groupBy { c -> if (c.isFavorite) "★" else nameOf(c).firstOrNull()?.uppercaseChar()?.takeIf { it.isLetter() }?.toString() ?: "#" }
            .entries.sortedWith { a, b -> if (a.key == "★") -1 else if (b.key == "★") 1 else SectionKeyComparator<Contact>().compare(a, b) }
    }
    // Hides requests from users who are already contacts, matching the request's userId against
    // contactId.
    val requests = incomingContacts.filter { i -> contacts.none { it.contactId == i.userId } }
    Box(Modifier.padding(padding).fillMaxSize()) {
        // The spinner is drawn before the list, so it sits beneath the LazyColumn in the Box and
        // shows through wherever the list has no rows.
        if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
        LazyColumn(Modifier.fillMaxSize()) {
            // Requests appear only outside search mode. Each request row gets
            // OpenUserProfileAction for the row tap and AddContactAction for the Accept button.
            if (!searchMode && requests.isNotEmpty()) {
                item { SectionLabel(tr("contacts.incomingHeader").replace("{n}", "${requests.size}")) }
                items(requests.size) { i ->
                    val r = requests[i]
                    IncomingContactItem(r, client, OpenUserProfileAction(onContactSelected, r.userId), AddContactAction(scope, appState, r, snackbarHostState))
                }
            }
            // The header count is the total number of contacts, not the number shown in any
            // section.
            if (!searchMode && contacts.isNotEmpty()) item { SectionLabel(tr("contacts.contactsHeader").replace("{n}", "${contacts.size}")) }
            for ((key, list) in sections) {
                // The favourites heading comes from ContactsScreenSingletons; every other section
                // shows its key as the heading.
                if (key == "★") item(content = ContactsScreenSingletons.favoritesSectionHeader) else item { ContactSectionHeader(key) }
                // A new ContactsListRowContent is built for each row on each recomposition, and
                // then invoked with the item scope and the row index.
                items(list.size) { i -> ContactsListRowContent(list, appState, scope, onSendMessage, dropdownTarget, snackbarHostState, contactToRemove)(this, i) }
            }
            // The no-results hint needs a non-empty query with zero hits. An empty query in search
            // mode shows a blank list instead.
            if (searchMode && q.isNotEmpty() && shown.isEmpty()) item { EmptyHint(tr("contacts.noSearchResults"), tr("conversations.noMatchHint")) }
            // The empty state shows only outside search and after loading ends; tapping it calls
            // onRetry.
            if (!searchMode && !isLoading && contacts.isEmpty()) {
                item { Box(Modifier.clickable(onClick = onRetry)) { EmptyHint(tr("contacts.emptyTitle"), tr("contacts.emptyHint")) } }
            }
            // Groups and blocked users are listed only outside search mode.
            if (!searchMode) {
                item {
                    Row(Modifier.fillMaxWidth().padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) { SectionLabel(tr("contacts.groupsHeader").replace("{n}", "${groups.size}")) }
                        TextButton(onClick = onCreateGroup) { Text(tr("contacts.newGroup")) }
                    }
                }
                // A group click both records the selection upward and calls onGroupSelected.
                items(groups.size) { i ->
                    ContactsGroupItemContent(groups, appState) { g -> onSelectedGroupChange(g); onGroupSelected(g) }(this, i)
                }
                // The blocked section and its header are left out when the block list is empty.
                // Each blocked row receives contactsState so it can read the current contacts.
                if (blockList.isNotEmpty()) {
                    item { SectionLabel(tr("contacts.blockedHeader").replace("{n}", "${blockList.size}")) }
                    items(blockList.size) { i ->
                        with(ContactsBlockedItemContent(blockList, appState, scope, contactsState, snackbarHostState)) { Content(i) }
                    }
                }
            }
        }
    }
}

// Contacts, blocks and groups load together; the caller's scope waits for all three.
private suspend fun CoroutineScope.loadContactsData(appState: AppState) = ContactsLoader(appState).load(this)

/** Adds the user typed as @username (or username); the dialog closes once added. */
private fun addContactAction(
    scope: CoroutineScope,
    appState: AppState,
    snackbarHostState: SnackbarHostState,
    input: String,
    onError: (String) -> Unit,
    onLoadingChange: (Boolean) -> Unit,
    onDone: () -> Unit,
) {
    // Example: "  @alice " becomes alice. Input that is only spaces or only @ becomes empty and is
    // rejected before any request is made.
    val handle = input.trim().removePrefix("@")
    if (handle.isEmpty()) {
        onError(I18n.get("contacts.enterUsernameError"))
        return
    }
    // Loading is switched on before the launch, so the confirm button is disabled on the same
    // click.
    onLoadingChange(true)
    // addContactFlow receives onError and onLoadingChange to report back to the dialog. The dialog
    // closes only when the Boolean it reports is false.
    scope.launch { addContactFlow(appState, handle, onError, onLoadingChange, snackbarHostState) { if (!it) onDone() } }
}

private fun createGroupAction(
    scope: CoroutineScope,
    appState: AppState,
    snackbarHostState: SnackbarHostState,
    name: String,
    members: List<Long>,
    onDone: () -> Unit,
    onGroupSelected: (Group) -> Unit,
) {
    // The dialog closes before the request runs, so a failed creation does not keep it open.
    // Results and errors are reported through onGroupSelected and the snackbar host passed to
    // createGroupAndOpen.
    onDone()
    scope.launch { createGroupAndOpen(appState, name, members, onGroupSelected, snackbarHostState) }
}

private fun removeContactAction(
    contact: Contact,
    scope: CoroutineScope,
    appState: AppState,
    snackbarHostState: SnackbarHostState,
    onDone: () -> Unit,
) {
    // Clears selectedContact first, so the confirmation closes immediately. The removal is then
    // sent by contactId, not by the row id that the menu logic compares.
    onDone()
    scope.launch { removeContactFlow(appState, contact.contactId, snackbarHostState) }
}
