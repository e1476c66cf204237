/*
 * Builds the chats tab together with the row, search-result and dialog composables it uses.
 * ConversationsScreen collects conversations, groups, contacts and drafts from AppState and sorts
 * the conversations. It then draws either the list or, in search mode, chat matches plus a
 * debounced search of local messages. Screen-level state decides which overlay shows:
 * convActionTarget opens the long-press menu, confirmClear and confirmDelete open confirmation
 * dialogs, and the integer dialog picks the create or join dialog. Each action clears its overlay
 * state first and then runs its work with appState in the screen's coroutine scope.
 */
package im.hermes.client.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.epochSecondsOfIso
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import im.hermes.client.model.Group
import im.hermes.client.model.SearchMessage
import im.hermes.client.model.UserProfile
import im.hermes.client.platformCurrentLocalDate
import im.hermes.client.platformLocalDateOf
import im.hermes.client.platformLocalTimeOf
import im.hermes.client.ui.theme.avatarColorFor
import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * S names ConversationsScreenSingletons; its members are passed below as ready-made contents for
 * composable slots.
 */
private val S = ConversationsScreenSingletons

/**
 * The chats tab: conversations (pinned first, then the latest), a long-press menu to pin, mute,
 * clear or delete one, the "+" menu (new chat, group, channel, join by link) and an inline search
 * over chat names, previews and the messages held on this device.
 */
@Composable
fun ConversationsScreen(
    appState: AppState,
    onOpenChat: (Long, String) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
    onOpenUserProfile: (Long) -> Unit,
    onOpenNewConversation: () -> Unit,
) {
    // Coroutines launched from clicks run in this scope and are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val conversations by appState.conversations.collectAsState()
    val groups by appState.groups.collectAsState()
    // Contacts and drafts stay as State objects, not delegates, so the row classes read .value
    // when they compose.
    val contacts = appState.contacts.collectAsState()
    val drafts = appState._drafts.collectAsState()
    // Search mode, query and the long-press target are kept as MutableState objects because they
    // are handed to the row classes.
    val searchMode = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    // A non-null conversation here expands the long-press menu further down.
    val convActionTarget = remember { mutableStateOf<Conversation?>(null) }
    // A non-null value shows the confirmation dialog for that conversation; setting it back to
    // null closes it.
    var confirmClear by remember { mutableStateOf<Conversation?>(null) }
    var confirmDelete by remember { mutableStateOf<Conversation?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    // 1 = new group, 2 = new channel, 3 = join by link
    var dialog by remember { mutableStateOf(0) }
    // Local message hits paired with their conversation, filled by the debounced search effect
    // below.
    var messageMatches by remember { mutableStateOf<List<Pair<SearchMessage, Conversation>>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }

    // Keyed on Unit, so the loads run once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) {
        appState.loadConversations()
        appState.loadGroups()
    }
    // Rebuilt only when the groups list changes; with a duplicate convId, associateBy keeps the
    // last group.
    val groupByConvId = remember(groups) { groups.associateBy { it.convId } }
    // Pinned conversations come first because true sorts above false in descending order, then
    // newer lastMsgAt first. A pinned chat from last week therefore stays above an unpinned one
    // from a minute ago. sortedWith is stable, so ties keep their incoming order.
    val sorted = remember(conversations) {
        conversations.sortedWith(compareByDescending<Conversation> { it.isPinned }.thenByDescending { epochSecondsOfIso(it.lastMsgAt) })
    }
    // Trimmed, so a query of only spaces counts as empty and starts no search.
    val q = query.value.trim()
    // Case-insensitive substring match on the name or the last message, keeping the sorted order;
    // an empty query matches nothing.
    val chatMatches = remember(sorted, q) {
        if (q.isEmpty()) emptyList() else sorted.filter { it.name.contains(q, true) || it.lastMessage.contains(q, true) }
    }
    // Restarted on every change of q, which cancels the previous run. Typing "a" then "ab" within
    // 300 ms cancels the first run inside its delay, so only "ab" is searched.
    LaunchedEffect(q) {
        // Old results are cleared at once, so hits for a previous query never show under the new
        // one.
        messageMatches = emptyList()
        if (q.isEmpty()) return@LaunchedEffect
        delay(300)
        // Set only after the debounce, so the searching row appears once the lookup really starts.
        searching = true
        try {
            // Reads the flow's current value rather than the collected snapshot, so conversations
            // loaded after the effect started are matched too.
            val byId = appState.conversations.value.associateBy { it.id }
            // At most 50 hits are asked for; mapNotNull drops hits whose conversation is not in
            // the loaded list, so fewer rows may appear.
            messageMatches = appState.searchLocalMessagesGlobal(q, 50).mapNotNull { hit ->
                val m = hit.message
                byId[hit.convId]?.let { SearchMessage(m.id, hit.convId, m.content, m.senderId, m.seq, epochSecondsOfIso(m.createdAt)) to it }
            }
        } finally {
            // In finally, so the flag resets even when the run is cancelled by a newer query.
            searching = false
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The top row swaps between the search field and the title with its search and
            // new-chat buttons.
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (searchMode.value) {
                    // The trailing clear button appears only while the query has text.
                    TextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier.weight(1f),
                        placeholder = S.searchPlaceholder,
                        leadingIcon = S.searchFieldIcon,
                        trailingIcon = {
                            if (query.value.isNotEmpty()) IconButton(onClick = { query.value = "" }, content = S.clearSearchIcon)
                        },
                        singleLine = true,
                        shape = RoundedCornerShape(20.dp),
                    )
                    // Leaving search also clears the query, so reopening starts blank and the
                    // effect drops old message hits.
                    TextButton(onClick = { searchMode.value = false; query.value = "" }, content = S.cancelSearchButtonText)
                } else {
                    Text(tr("conversations.sectionChats"), Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                    IconButton(onClick = { searchMode.value = true }, content = S.openSearchIcon)
                    // The Box anchors the dropdown to the plus button.
                    Box {
                        IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.Add, contentDescription = tr("conversations.newChat")) }
                        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                            // Every menu item closes the menu before acting; the three dialog
                            // items set codes 1, 2 and 3, which the when block at the end reads.
                            DropdownMenuItem(text = S.newChatMenuText, leadingIcon = S.newChatMenuIcon, onClick = { menuOpen = false; onOpenNewConversation() })
                            DropdownMenuItem(text = S.createGroupMenuText, leadingIcon = S.createGroupMenuIcon, onClick = { menuOpen = false; dialog = 1 })
                            DropdownMenuItem(text = S.createChannelMenuText, leadingIcon = S.createChannelMenuIcon, onClick = { menuOpen = false; dialog = 2 })
                            DropdownMenuItem(text = S.joinByLinkMenuText, leadingIcon = S.joinByLinkMenuIcon, onClick = { menuOpen = false; dialog = 3 })
                        }
                    }
                }
            }
            // weight(1f) gives the list all the height left under the top row.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                if (!searchMode.value) {
                    // With no conversations the hint row shows, and items(0) then adds nothing.
                    if (sorted.isEmpty()) item(content = S.noConversationsHint)
                    // A new ConversationListItemContent is built each time a row composes and is
                    // invoked with the item scope and the index.
                    items(sorted.size) { i ->
                        ConversationListItemContent(sorted, appState, groupByConvId, onOpenGroupDetail, onOpenChat, onOpenUserProfile, convActionTarget, drafts, contacts)(this, i)
                    }
                } else if (q.isEmpty()) {
                    // Search mode with a blank query shows a prompt instead of results.
                    item(content = S.searchPromptHint)
                } else {
                    // Chat matches and message matches form separate sections, each with a header
                    // only when it has rows.
                    if (chatMatches.isNotEmpty()) {
                        item(content = S.chatsSectionHeader)
                        items(chatMatches.size) { i ->
                            ChatMatchItemContent(chatMatches, appState, groupByConvId, onOpenGroupDetail, onOpenChat, onOpenUserProfile, searchMode, query, contacts)(this, i)
                        }
                    }
                    if (messageMatches.isNotEmpty()) {
                        item(content = S.messagesSectionHeader)
                        items(messageMatches.size) { i ->
                            MessageMatchItemContent(messageMatches, q, appState, groupByConvId, onOpenGroupDetail, onOpenChat, searchMode, query)(this, i)
                        }
                    }
                    // While the message lookup runs, a searching row ends the list; the no-match
                    // hint needs both sections empty and no lookup running.
                    if (searching) item(content = S.searchingMessagesRow)
                    else if (chatMatches.isEmpty() && messageMatches.isEmpty()) item(content = S.noSearchMatchHint)
                }
            }
        }
        // The long-press menu of a conversation
        Box(Modifier.padding(padding).padding(start = 80.dp)) {
            // Read once so the labels and every click handler act on the same conversation.
            val target = convActionTarget.value
            // The menu is expanded exactly while a target is set; dismissing it clears the target.
            DropdownMenu(expanded = target != null, onDismissRequest = { convActionTarget.value = null }) {
                // The null check lets the items read the target's fields.
                if (target != null) {
                    // Each item clears the target first, which closes the menu, and then launches
                    // its action with the captured conversation; the label switches between pin
                    // and unpin based on isPinned.
                    DropdownMenuItem(
                        text = { Text(tr(if (target.isPinned) "conversations.unpin" else "conversations.pin")) },
                        leadingIcon = S.pinMenuIcon,
                        onClick = { convActionTarget.value = null; scope.launch { pinConversation(appState, target) } },
                    )
                    DropdownMenuItem(
                        text = { Text(tr(if (target.isMuted) "conversations.unmute" else "conversations.mute")) },
                        leadingIcon = { Icon(Icons.Filled.NotificationsOff, contentDescription = null) },
                        onClick = { convActionTarget.value = null; scope.launch { muteConversation(appState, target) } },
                    )
                    // Clear and delete do not act directly; they hand the conversation to a
                    // confirmation dialog.
                    DropdownMenuItem(text = S.clearHistoryMenuText, leadingIcon = S.clearHistoryMenuIcon, onClick = { convActionTarget.value = null; confirmClear = target })
                    DropdownMenuItem(text = S.deleteConversationMenuText, leadingIcon = S.deleteConversationMenuIcon, onClick = { convActionTarget.value = null; confirmDelete = target })
                }
            }
        }
    }

    // let captures the conversation, so the launched action still has it after confirmClear is
    // reset to null in the same click.
    confirmClear?.let { conv ->
        AlertDialog(
            onDismissRequest = { confirmClear = null },
            title = S.clearHistoryDialogTitle,
            confirmButton = { TextButton(onClick = { confirmClear = null; scope.launch { clearConversationMessages(appState, conv) } }, content = S.clearHistoryConfirmButtonText) },
            dismissButton = { TextButton(onClick = { confirmClear = null }, content = S.clearHistoryCancelButtonText) },
        )
    }
    // Same pattern as clearing: close the dialog first, then delete the captured conversation.
    confirmDelete?.let { conv ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            title = S.deleteConversationDialogTitle,
            confirmButton = { TextButton(onClick = { confirmDelete = null; scope.launch { deleteConversation(appState, conv) } }, content = S.deleteConversationConfirmButtonText) },
            dismissButton = { TextButton(onClick = { confirmDelete = null }, content = S.deleteConversationCancelButtonText) },
        )
    }
    // 0 shows no dialog; every dialog resets the code to 0 on dismiss and before launching its
    // work.
    when (dialog) {
        // The dialog reads contacts.value, so its contact list follows the current contacts.
        1 -> CreateGroupDialog(
            contacts = contacts.value,
            mediaClient = appState.api.mediaClient,
            onDismiss = { dialog = 0 },
            onCreate = { name, ids -> dialog = 0; scope.launch { createGroupAndOpen(appState, name, ids, onOpenGroupDetail, snackbar) } },
        )
        // The channel dialog is the generic one-name dialog, given channel texts.
        2 -> CreateNamedThingDialog(
            title = tr("conversations.createChannel"),
            label = tr("conversations.channelNameLabel"),
            confirmLabel = tr("conversations.createAction"),
            onDismiss = { dialog = 0 },
            onCreate = { name -> dialog = 0; scope.launch { createChannelAndNotify(appState, name, snackbar) } },
        )
        3 -> JoinByInviteLinkDialog(
            onDismiss = { dialog = 0 },
            onJoin = { link -> dialog = 0; scope.launch { joinGroupByLink(appState, link, snackbar, onOpenGroupDetail) } },
        )
    }
}

/** What a tap on a conversation row does: a known group opens its page, anything else its chat. */
internal fun conversationClick(
    conv: Conversation,
    groupByConvId: Map<Long, Group>,
    onOpenChat: (Long, Conversation) -> Unit,
    onOpenGroupDetail: (Group) -> Unit,
): () -> Unit = {
    val group = if (conv.type == 2) groupByConvId[conv.id] else null
    if (group != null) onOpenGroupDetail(group) else onOpenChat(conv.id, conv)
}

/**
 * One conversation: avatar (a tap opens the other user's profile), name or the friend's alias,
 * time, the draft or last message, the pinned and muted marks and the unread count.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ConversationItem(
    conv: Conversation,
    mediaClient: HttpClient,
    onClick: () -> Unit,
    onAvatarClick: (Long) -> Unit = {},
    onLongClick: (() -> Unit)? = null,
    draftOverride: String? = null,
    friendAlias: String? = null,
) {
    // The alias wins only if it is non-blank, then the conversation name. With both blank, the
    // fallback text has {id} replaced, so id 42 gives the fallback with 42 in it.
    val title = friendAlias?.takeIf { it.isNotBlank() }
        ?: conv.name.ifBlank { I18n.get("conversations.convFallbackName").replace("{id}", "${conv.id}") }
    // Type 2 conversations get 0 as peer; 0 turns off the avatar tap and makes the colour come
    // from conv.id.
    val peer = if (conv.type != 2) conv.otherUserId else 0L
    val cs = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipping before clickable keeps the tap ripple inside the circle.
        Box(Modifier.clip(CircleShape).clickable(enabled = peer != 0L) { onAvatarClick(peer) }) {
            // The avatar letter is the title's first character in upper case, or ? for an empty
            // title; the colour is chosen from peer when it is set, else from conv.id.
            AvatarCircle(
                text = title.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                avatarUrl = conv.avatarUrl,
                client = mediaClient,
                background = avatarColorFor(if (peer != 0L) peer else conv.id),
                contentColor = Color.White,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // weight(1f) lets the title take the free space and push the marks and time to the
                // end; long titles are cut with an ellipsis.
                Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (conv.isPinned) Icon(Icons.Filled.PushPin, null, Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                if (conv.isMuted) Icon(Icons.Filled.NotificationsOff, null, Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                // A blank lastMsgAt shows no time at all.
                if (conv.lastMsgAt.isNotBlank()) {
                    // Messages from today show their clock time, older ones their date.
                    val day = platformLocalDateOf(conv.lastMsgAt)
                    Text(if (day == platformCurrentLocalDate()) platformLocalTimeOf(conv.lastMsgAt) else day, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank draft counts as none, so the last message shows instead; a real draft is
                // drawn in the error colour.
                val draft = draftOverride?.takeIf { it.isNotBlank() }
                Text(
                    draft ?: conv.lastMessage,
                    Modifier.weight(1f),
                    color = if (draft != null) cs.error else cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The badge shows only when unread is above 0 and caps at 99+, so 150 unread shows
                // 99+; muted chats use the outline colour instead of the error colour.
                if (conv.unreadCount > 0) {
                    Text(
                        if (conv.unreadCount > 99) "99+" else "${conv.unreadCount}",
                        Modifier.clip(CircleShape).background(if (conv.isMuted) cs.outline else cs.error).heightIn(min = 18.dp).padding(horizontal = 6.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** A message found by the inline search: its chat's name and the text, the keyword in bold colour. */
@Composable
fun MessageMatchItem(msg: SearchMessage, conv: Conversation, keyword: String, mediaClient: HttpClient, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        AvatarCircle(text = conv.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?", avatarUrl = conv.avatarUrl, client = mediaClient, background = avatarColorFor(conv.id), contentColor = Color.White)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(conv.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Only the first case-insensitive occurrence is located; -1 means no match.
            val at = msg.text.indexOf(keyword, ignoreCase = true)
            Text(
                androidx.compose.ui.text.buildAnnotatedString {
                    append(msg.text)
                    // For the text "Hello World" and the keyword "world", at is 6 and characters 6
                    // to 11 are styled; with no match the text stays plain.
                    if (at >= 0) addStyle(androidx.compose.ui.text.SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold), at, at + keyword.length)
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** A user found by search: avatar (or the person placeholder), name and @username. */
@Composable
fun UserSearchItem(profile: UserProfile, mediaClient: HttpClient, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // With a blank avatar URL the placeholder is drawn directly; otherwise RemoteImage gets it
        // as its fallback.
        if (profile.avatarUrl.isNotBlank()) RemoteImage(profile.avatarUrl, mediaClient, null, Modifier.size(40.dp).clip(CircleShape), fallback = S.personAvatarPlaceholder)
        else S.personAvatarPlaceholder()
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A blank display name falls back to the username.
            Text(profile.displayName.ifBlank { profile.username }, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The @username line appears only for a non-blank username.
            if (profile.username.isNotBlank()) Text("@${profile.username}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A group found by search, marked when this user is already in it. */
@Composable
fun GroupSearchItem(group: Group, mediaClient: HttpClient, joined: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        if (group.avatarUrl.isNotBlank()) RemoteImage(group.avatarUrl, mediaClient, null, Modifier.size(40.dp).clip(CircleShape), fallback = S.groupAvatarPlaceholder)
        else S.groupAvatarPlaceholder()
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(group.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The member count replaces {n} in the translated text.
            Text(tr("contacts.memberCount").replace("{n}", "${group.memberCount}"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The joined badge sits at the end of the row.
        if (joined) Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.primaryContainer, content = S.joinedBadgeText)
    }
}

/**
 * New group: a name, the contacts to tick and members added by user ID. [onCreate] gets the
 * trimmed name and the member ids; a blank name cannot be created.
 */
@Composable
fun CreateGroupDialog(contacts: List<Contact>, mediaClient: HttpClient, onDismiss: () -> Unit, onCreate: (String, List<Long>) -> Unit) {
    var name by remember { mutableStateOf("") }
    var idInput by remember { mutableStateOf("") }
    // A MutableState object rather than a delegate, because each row's select action receives it.
    val selected = remember { mutableStateOf<Set<Long>>(emptySet()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = S.createGroupDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = S.groupNameLabel, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Non-digits are dropped as they are typed, so toLongOrNull fails only for an
                    // empty field or a number above Long.MAX_VALUE, such as twenty nines.
                    OutlinedTextField(idInput, { idInput = it.filter(Char::isDigit) }, Modifier.weight(1f), label = S.inviteByIdLabel, singleLine = true)
                    // A parsed ID is added to the set, so adding it twice keeps it once; the field
                    // is cleared whether or not parsing worked.
                    TextButton(
                        onClick = { idInput.toLongOrNull()?.let { selected.value = selected.value + it }; idInput = "" },
                        content = S.addByIdButtonText,
                    )
                }
                // Height is capped at 280.dp so a long contact list scrolls inside the dialog.
                LazyColumn(Modifier.heightIn(max = 280.dp)) {
                    items(contacts.size) { i ->
                        val c = contacts[i]
                        val checked = c.contactId in selected.value
                        // Keyed on checked and the contact, so a row's toggle is rebuilt after its
                        // selection flips.
                        val toggle = remember(checked, c) { CreateGroupDialogSelectAction(checked, c, selected) }
                        Row(Modifier.fillMaxWidth().clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked, { toggle() })
                            // The initial comes from the alias, else the display name; take(1)
                            // yields an empty string when both are blank.
                            AvatarCircle(text = c.alias.ifBlank { c.profile?.displayName.orEmpty() }.take(1).uppercase(), avatarUrl = c.profile?.avatarUrl, client = mediaClient, size = 32.dp)
                            Spacer(Modifier.width(8.dp))
                            // The label falls back to the display name when the alias is blank,
                            // and to the contact id only when there is no profile.
                            Text(c.alias.ifBlank { c.profile?.displayName ?: "${c.contactId}" }, maxLines = 1)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onCreate(name.trim(), selected.value.toList()) }, enabled = name.isNotBlank(), content = S.createGroupConfirmButtonText) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.createGroupCancelButtonText) },
    )
}

/** A dialog asking for one name (a channel's), created by [onCreate] with it trimmed. */
@Composable
fun CreateNamedThingDialog(title: String, label: String, confirmLabel: String, onDismiss: () -> Unit, onCreate: (String) -> Unit) {
    // The button is enabled only for a non-blank name, so the trimmed name passed to onCreate is
    // never empty.
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onCreate(name.trim()) }, enabled = name.isNotBlank()) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss, content = S.createNamedThingCancelButtonText) },
    )
}

/** A dialog taking a pasted invite link (or its token), passed trimmed to [onJoin]. */
@Composable
fun JoinByInviteLinkDialog(onDismiss: () -> Unit, onJoin: (String) -> Unit) {
    // As with the name dialogs, the join button needs non-blank text, so onJoin never gets an
    // empty string.
    var link by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = S.joinByLinkDialogTitle,
        text = { OutlinedTextField(link, { link = it }, Modifier.fillMaxWidth(), label = S.inviteLinkLabel, singleLine = true) },
        confirmButton = { TextButton(onClick = { onJoin(link.trim()) }, enabled = link.isNotBlank(), content = S.joinByLinkConfirmButtonText) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.joinByLinkCancelButtonText) },
    )
}
