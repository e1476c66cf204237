package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import im.hermes.client.AppState
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import im.hermes.client.model.UserProfile
import im.hermes.client.platformCurrentTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** One row of the message list (newest first, the list is drawn bottom-up). */
internal sealed class ChatRow {
    data class Date(val label: String) : ChatRow()
    object Unread : ChatRow()
    data class PhotoGroup(val msgs: List<Message>) : ChatRow()
    data class Msg(val msg: Message) : ChatRow()

    val key: Any get() = when (this) {
        is Date -> "d$label"
        Unread -> "unread"
        is PhotoGroup -> "p${msgs.first().seq}"
        is Msg -> "m${msg.seq}"
    }

    fun holds(seq: Long): Boolean = when (this) {
        is PhotoGroup -> msgs.any { it.seq == seq }
        is Msg -> msg.seq == seq
        else -> false
    }
}

/**
 * The rows of [messages] (ascending seq), newest first: runs of images of one sender on one day
 * become a photo group, each day ends (upwards) in its date, and the unread divider sits above
 * the first message after [readUpTo] that someone else sent.
 */
internal fun buildChatRows(messages: List<Message>, readUpTo: Long?, myId: Long): List<ChatRow> {
    val rows = ArrayList<ChatRow>()
    val firstUnread = readUpTo?.let { r -> messages.firstOrNull { it.seq > r && it.senderId != myId }?.seq }
    var i = messages.lastIndex
    while (i >= 0) {
        val m = messages[i]
        var j = i
        if (m.type == "image" && m.deletedAt == null) {
            while (j > 0) {
                val prev = messages[j - 1]
                if (prev.type != "image" || prev.deletedAt != null || prev.senderId != m.senderId || dayOf(prev) != dayOf(m)) break
                j--
            }
        }
        rows += if (j < i) ChatRow.PhotoGroup(messages.subList(j, i + 1).toList()) else ChatRow.Msg(m)
        if (firstUnread != null && firstUnread in messages[j].seq..m.seq) rows += ChatRow.Unread
        if (j == 0 || dayOf(messages[j - 1]) != dayOf(messages[j])) rows += ChatRow.Date(dayOf(messages[j]))
        i = j - 1
    }
    return rows
}

private fun dayOf(m: Message): String = m.createdAt.take(10)

/** The list position of chat row [idx]: the outbox entries come first (at the bottom). */
internal fun rowListIndex(outboxItems: List<AppState.OutboxMessage>, chatRows: List<ChatRow>, idx: Int): Int =
    outboxItems.size + idx.coerceIn(0, (chatRows.size - 1).coerceAtLeast(0))

/** A one-line preview of [m] (pinned bar, reply quote, forward). */
internal fun messagePreview(m: Message): String = when {
    m.deletedAt != null -> I18n.get("chat.messageDeleted")
    m.type == "text" || m.type == "system" -> m.content
    m.type == "poll" -> "📊 " + m.content
    m.type == "call" -> I18n.get(if (m.callType == 2) "chat.videoCall" else "chat.voiceCall")
    m.type == "image" || m.type == "album" -> "🖼"
    m.type == "video" -> "🎬"
    m.type == "audio" -> "🎤"
    m.type == "file" -> "📎 " + m.fileName
    else -> m.content
}

// The click handlers ChatItemContent hands to each bubble.
internal fun openMedia(messages: List<Message>, mediaViewer: MutableState<Any?>, msg: Message) {
    val items = flattenToMediaViewerItems(messages)
    mediaViewer.value = items to items.indexOfFirst { it.seq == msg.seq }.coerceAtLeast(0)
}

internal fun showMedia(mediaViewer: MutableState<Any?>, msg: Message) {
    mediaViewer.value = flattenToMediaViewerItems(listOf(msg)) to 0
}

internal fun startCall(scope: CoroutineScope, appState: AppState, convId: Long, msg: Message) =
    StartCallAction(scope, appState, convId, msg)()

/** Delete for everyone (own messages, after the bubble's confirmation). */
internal fun deleteMessage(scope: CoroutineScope, appState: AppState, convId: Long, msg: Message) =
    DeleteMessageForAllAction(scope, appState, convId, msg)()

internal fun editMessage(msg: Message, editingMessage: MutableState<Message?>, replyingTo: MutableState<Message?>, input: MutableState<String>) =
    EditMessageAction(msg, editingMessage, replyingTo, input)()

/** Delete for me (any message, also a deleted one's stub). */
internal fun recallMessage(scope: CoroutineScope, appState: AppState, convId: Long, msg: Message) =
    DeleteForMeAction(scope, appState, convId, msg)()

internal fun replyTo(msg: Message, replyingTo: MutableState<Message?>, editingMessage: MutableState<Message?>) =
    ReplyToMessageAction(msg, replyingTo, editingMessage)()

/** Pins the message, or asks to unpin it when it is pinned already. */
internal fun unpinMessage(thisConv: Conversation?, msg: Message, scope: CoroutineScope, pendingUnpinSeq: MutableState<Long?>, appState: AppState, convId: Long) {
    val pinned = thisConv != null && (thisConv.pinnedMessageSeqs.contains(msg.seq) || thisConv.pinnedMessageSeq == msg.seq)
    if (pinned) pendingUnpinSeq.value = msg.seq
    else scope.launch {
        pinAndReport(appState, convId, msg)
        appState.loadConversations()
    }
}

internal fun react(scope: CoroutineScope, msg: Message, appState: AppState, convId: Long, emoji: String) =
    ToggleReactionAction(scope, msg, appState, convId)(emoji)

/** Plays (or stops) [msg]'s voice; the voice bubble hands over [resolved] with the playable URL as content. */
internal fun playAudio(msg: Message, audioPlayer: AudioPlayer, playingAudioKey: MutableState<String?>, resolved: Message) =
    PlayAudioAction(msg, audioPlayer, playingAudioKey)(resolved.content)

internal fun forwardMessage(msg: Message, forwardingMessage: MutableState<Message?>) =
    ForwardMessageAction(msg, forwardingMessage)()

private val EMOJI_CATEGORIES = listOf(
    EmojiCategory("smileys", "😀", "😀 😃 😄 😁 😆 😅 😂 🤣 😊 😇 🙂 😉 😍 😘 😋 😜 🤔 😐 😴 😎 😢 😭 😡 😱".split(" ")),
    EmojiCategory("gestures", "👍", "👍 👎 👌 ✌️ 🤞 👏 🙌 🙏 💪 👋 🤝 ✍️".split(" ")),
    EmojiCategory("symbols", "❤️", "❤️ 🧡 💛 💚 💙 💜 💔 💯 🔥 ⭐ ✅ ❌ 🎉 🎁".split(" ")),
)

private val TIMER_CHOICES = listOf(10, 60, 3600, 86400)

@Composable
fun ChatScreen(
    state: AppState,
    convId: Long,
    convName: String,
    onBack: () -> Unit,
    onOpenUserProfile: (Long) -> Unit,
    onOpenConvMedia: () -> Unit,
    jumpToSeq: Long?,
) {
    val parts = ChatScreenComposableSingletons
    val scope = rememberCoroutineScope()
    val messages = state.messages.collectAsState().value[convId].orEmpty()
    val outboxItems = state.outbox.collectAsState().value[convId].orEmpty().asReversed()
    val thisConv = state.conversations.collectAsState().value.firstOrNull { it.id == convId }
    val group = state.groups.collectAsState().value.firstOrNull { it.convId == convId }
    val currentUser = state.currentUser.collectAsState()
    val contactsForAlias = state.contacts.collectAsState()
    val reads = state.readStates.collectAsState().value[convId].orEmpty()
    val typingNow = state.typing.collectAsState().value[convId].orEmpty()
    val myId = currentUser.value?.id ?: 0L

    val listState = rememberLazyListState()
    val input = remember(convId) { mutableStateOf(state.drafts.value[convId].orEmpty()) }
    val sending = remember { mutableStateOf(false) }
    val editingMessage = remember { mutableStateOf<Message?>(null) }
    val replyingTo = remember { mutableStateOf<Message?>(null) }
    val forwardingMessage = remember { mutableStateOf<Message?>(null) }
    val pendingUnpinSeq = remember { mutableStateOf<Long?>(null) }
    val highlightedSeq = remember { mutableStateOf<Long?>(null) }
    val pendingJumpSeq = remember { mutableStateOf<Long?>(null) }
    val pendingMentions = remember { mutableStateOf(emptySet<Long>()) }
    val mentionCandidates = remember { mutableStateOf(emptyList<MentionCandidate>()) }
    val autoDestroySec = remember { mutableStateOf<Int?>(null) }
    val autoDestroyMode = remember { mutableStateOf("timer") }
    val senderProfiles = remember { mutableStateOf(emptyMap<Long, UserProfile>()) }
    val iAmGroupAdmin = remember { mutableStateOf(false) }
    val mediaViewer = remember { mutableStateOf<Any?>(null) }
    val viewingVideo = remember { mutableStateOf<Any?>(null) }
    val audioPlayer = remember { AudioPlayer() }
    val playingAudioKey = remember { mutableStateOf<String?>(null) }
    val audioProgress = remember { mutableStateOf(0f) }
    // While a voice message plays, its bar follows the player's position.
    LaunchedEffect(playingAudioKey.value) {
        audioProgress.value = 0f
        while (playingAudioKey.value != null) {
            audioPlayer.durationMs.takeIf { it > 0 }?.let { audioProgress.value = audioPlayer.positionMs.toFloat() / it }
            delay(100)
        }
    }
    val recent = remember { mutableStateOf(state.recentEmojis.value) }
    val showEmoji = remember { mutableStateOf(false) }
    val showPoll = remember { mutableStateOf(false) }
    val showScheduleDialog = remember { mutableStateOf(false) }
    val scheduleError = remember { mutableStateOf<String?>(null) }
    val showScheduled = remember { mutableStateOf(false) }
    val showPinnedList = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf<String?>(null) }
    // The read position at opening: the unread divider stays where it was while the chat is open.
    val readAtOpen = remember(convId) { mutableStateOf<Long?>(null) }
    var typingJob by remember { mutableStateOf<Job?>(null) }

    val chatRows = remember(messages, readAtOpen.value, myId) { buildChatRows(messages, readAtOpen.value, myId) }
    val peerReadSeq = maxOf(thisConv?.peerReadSeq ?: 0L, reads.filterKeys { it != myId }.values.maxOrNull() ?: 0L)

    LaunchedEffect(convId) {
        state.showCachedMessages(convId)
        if (state.conversations.value.none { it.id == convId }) state.loadConversations()
        state.loadReadStates(convId)
        readAtOpen.value = state.readStates.value[convId]?.get(state.currentUser.value?.id ?: 0L) ?: 0L
        state.loadMessages(convId)
        if (jumpToSeq != null) loadUntilJumpTarget(state, convId, jumpToSeq, pendingJumpSeq)
        state.markReadAndRefresh(convId)
    }
    LaunchedEffect(convId) { state.ws.messages.collect(NewMessageCollector(state, this, convId)) }
    LaunchedEffect(convId, thisConv?.type) {
        if (thisConv?.type != 2) return@LaunchedEffect
        if (state.groups.value.none { it.convId == convId }) state.loadGroups()
        val g = state.groups.value.firstOrNull { it.convId == convId } ?: return@LaunchedEffect
        state.api.getMembers(g.id).onSuccess { r ->
            mentionCandidates.value = r.members.filter { it.userId != myId }
                .map { MentionCandidate(it.userId, it.profile?.displayName?.ifBlank { null } ?: it.userId.toString(), it.profile?.avatarUrl.orEmpty()) }
            iAmGroupAdmin.value = r.members.any { it.userId == myId && it.role != "member" }
            senderProfiles.value = senderProfiles.value + r.members.mapNotNull { m -> m.profile?.let { m.userId to it } }
        }
    }
    LaunchedEffect(messages.map { it.senderId }.toSet()) {
        messages.map { it.senderId }.toSet().filter { it != myId && it !in senderProfiles.value }.forEach { uid ->
            state.api.getPublicProfile(uid).onSuccess { senderProfiles.value = senderProfiles.value + (uid to it) }
        }
    }
    LaunchedEffect(pendingJumpSeq.value, chatRows) {
        val seq = pendingJumpSeq.value ?: return@LaunchedEffect
        val idx = chatRows.indexOfFirst { it.holds(seq) }
        if (idx < 0) return@LaunchedEffect
        // Cleared after the scroll: clearing first would cancel this effect (it is one of its keys).
        scrollToAndHighlight(listState, idx, seq, outboxItems, chatRows, highlightedSeq)
        pendingJumpSeq.value = null
    }
    // A new message at the bottom stays in view while the list is at (or next to) the bottom,
    // unless a jump is under way (this scroll would cancel it).
    LaunchedEffect(outboxItems.firstOrNull()?.localId, messages.lastOrNull()?.seq) {
        if (pendingJumpSeq.value == null && listState.firstVisibleItemIndex <= 2) listState.scrollToItem(0)
    }
    LaunchedEffect(listState, convId) {
        // Near the top (the end of the reversed list) the older page loads.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to listState.layoutInfo.totalItemsCount }
            .collect { (last, total) -> if (last != null && total > 0 && last >= total - 3) state.loadOlderMessages(convId) }
    }
    // Typing pings expire: redraw once a second while someone types.
    val now = remember { mutableStateOf(platformCurrentTimeMillis()) }
    LaunchedEffect(typingNow) {
        while (typingNow.values.any { it > now.value }) { delay(1_000); now.value = platformCurrentTimeMillis() }
        now.value = platformCurrentTimeMillis()
    }
    DisposableEffect(convId) {
        onDispose {
            state.setDraft(convId, if (editingMessage.value == null) input.value else "")
            audioPlayer.stop()
        }
    }

    val typers = typingNow.filter { (uid, until) -> uid != myId && until > now.value }.keys
    val subtitle = when {
        typers.isNotEmpty() -> tr("chat.typing").replace("{n}", typers.joinToString { senderProfiles.value[it]?.displayName?.ifBlank { null } ?: it.toString() })
        group != null -> tr("chat.members").replace("{n}", group.memberCount.toString())
        else -> null
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().statusBarsPadding().imePadding()) {
            ChatTopBar(state, scope, convId, convName, subtitle, thisConv, onBack, onOpenConvMedia, searchQuery, showScheduled)
            val query = searchQuery.value
            if (query != null) {
                ChatSearchResults(messages, query) { seq ->
                    searchQuery.value = null
                    scope.launch { loadUntilJumpTarget(state, convId, seq, pendingJumpSeq) }
                }
                return@Column
            }
            PinnedBar(thisConv, messages, showPinnedList, pendingUnpinSeq) { seq -> scope.launch { loadUntilJumpTarget(state, convId, seq, pendingJumpSeq) } }
            val rowContent = ChatItemContent(
                chatRows, state, convId, peerReadSeq, messages, currentUser, mediaViewer, highlightedSeq, iAmGroupAdmin,
                thisConv, reads, scope, onOpenUserProfile, editingMessage, replyingTo, input, forwardingMessage,
                pendingUnpinSeq, audioPlayer, senderProfiles, contactsForAlias, playingAudioKey, audioProgress, viewingVideo,
            )
            LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("chat.list"), state = listState, reverseLayout = true) {
                items(outboxItems.size, key = { "o${outboxItems[it].localId}" }) { i -> OutboxItemContent(outboxItems, state, convId, i) }
                items(chatRows.size, key = { chatRows[it].key }) { i -> rowContent(this, i) }
            }
            ComposerBars(parts, replyingTo, editingMessage, input, currentUser, senderProfiles)
            MentionPopup(input, mentionCandidates, pendingMentions)
            val media = rememberChatMedia(state, convId)
            media.Bar()
            Composer(
                state, scope, convId, listState, input, sending, editingMessage, replyingTo, pendingMentions, mentionCandidates,
                autoDestroySec, autoDestroyMode, showEmoji, showPoll, showScheduleDialog, media,
                onTyped = {
                    if (typingJob?.isActive != true) typingJob = scope.launch { sendTypingPing(state, convId) }
                },
            )
            if (showEmoji.value) EmojiPanel(state, recent) { e -> input.value += e }
        }

        pendingUnpinSeq.value?.let { seq ->
            AlertDialog(
                onDismissRequest = { pendingUnpinSeq.value = null },
                title = parts.unpinConfirmTitle,
                text = parts.unpinConfirmBody,
                confirmButton = {
                    TextButton(onClick = {
                        pendingUnpinSeq.value = null
                        scope.launch { unpinAndReport(state, convId, seq); state.loadConversations() }
                    }, content = parts.confirmButtonText)
                },
                dismissButton = { TextButton(onClick = { pendingUnpinSeq.value = null }, content = parts.unpinCancelButtonText) },
            )
        }
        if (showPinnedList.value) PinnedListDialog(thisConv, messages, showPinnedList, pendingUnpinSeq) { seq ->
            showPinnedList.value = false
            scope.launch { loadUntilJumpTarget(state, convId, seq, pendingJumpSeq) }
        }
        if (showPoll.value) PollComposerDialog(onDismiss = { showPoll.value = false }) { q, options, multiple, anonymous, correct ->
            showPoll.value = false
            scope.launch { state.sendPoll(convId, q, options, multiple, anonymous, correct) }
        }
        if (showScheduleDialog.value) ScheduleDialog(parts, state, scope, convId, input, scheduleError, showScheduleDialog)
        forwardingMessage.value?.let { fm -> ForwardDialog(parts, state, scope, convId, fm, forwardingMessage, currentUser, senderProfiles) }
        if (showScheduled.value) ScheduledMessagesScreen(state, convId, onBack = { showScheduled.value = false })
        @Suppress("UNCHECKED_CAST")
        (mediaViewer.value as? Pair<List<MediaViewerItem>, Int>)?.let { (items, page) ->
            MediaViewer(
                items, page, state, convId,
                onClose = { mediaViewer.value = null },
                onJumpToMessage = { seq -> mediaViewer.value = null; pendingJumpSeq.value = seq },
                onForward = { m -> mediaViewer.value = null; forwardingMessage.value = m },
                onRecall = { m -> mediaViewer.value = null; deleteMessage(scope, state, convId, m) },
                canRecall = { m -> m.senderId == myId },
            )
        }
        (viewingVideo.value as? Pair<*, *>)?.let { (url, _) ->
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                VideoNotePlayer(url.toString(), Modifier.fillMaxSize(), useController = true, repeat = false)
                IconButton(onClick = { viewingVideo.value = null }, Modifier.align(Alignment.TopEnd).statusBarsPadding(), content = parts.closeVideoIcon)
            }
        }
    }
}

@Composable
private fun ChatTopBar(
    state: AppState, scope: CoroutineScope, convId: Long, convName: String, subtitle: String?, thisConv: Conversation?,
    onBack: () -> Unit, onOpenConvMedia: () -> Unit, searchQuery: MutableState<String?>, showScheduled: MutableState<Boolean>,
) {
    val parts = ChatScreenComposableSingletons
    val menu = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = parts.backIcon)
        val query = searchQuery.value
        if (query != null) {
            TextField(
                value = query, onValueChange = { searchQuery.value = it }, singleLine = true,
                placeholder = parts.conversationSearchPlaceholder, leadingIcon = parts.searchIcon,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = { searchQuery.value = null }, content = parts.closeSearchIcon)
            return@Row
        }
        Column(Modifier.weight(1f)) {
            Text(convName.ifBlank { thisConv?.name.orEmpty() }, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (thisConv?.type != 3) {
            IconButton(onClick = { scope.launch { startChatCall(state, convId) } }) { Icon(Icons.Filled.Call, tr("chat.voiceCall")) }
            IconButton(onClick = { scope.launch { state.startConversationCall(convId, 2) } }) { Icon(Icons.Filled.Videocam, tr("chat.videoCall")) }
        }
        Box {
            IconButton(onClick = { menu.value = true }) { Icon(Icons.Filled.MoreVert, tr("chat.more")) }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                DropdownMenuItem(text = { Text(tr("chat.searchMessages")) }, onClick = { menu.value = false; searchQuery.value = "" })
                DropdownMenuItem(text = { Text(tr("chat.media")) }, onClick = { menu.value = false; onOpenConvMedia() })
                DropdownMenuItem(text = { Text(tr("scheduled.title")) }, onClick = { menu.value = false; showScheduled.value = true })
            }
        }
    }
}

@Composable
private fun ChatSearchResults(messages: List<Message>, query: String, onOpen: (Long) -> Unit) {
    val hits = if (query.isBlank()) emptyList()
        else messages.filter { it.deletedAt == null && it.content.contains(query, ignoreCase = true) }.asReversed()
    LazyColumn(Modifier.fillMaxSize()) {
        items(hits.size, key = { hits[it].seq }) { i ->
            Box(Modifier.fillMaxWidth().clickable { onOpen(hits[i].seq) }) { MessageLabel(hits[i]) }
            HorizontalDivider()
        }
    }
}

private fun pinnedSeqsOf(conv: Conversation?): List<Long> = when {
    conv == null -> emptyList()
    conv.pinnedMessageSeqs.isNotEmpty() -> conv.pinnedMessageSeqs
    conv.pinnedMessageSeq > 0 -> listOf(conv.pinnedMessageSeq)
    else -> emptyList()
}

@Composable
private fun PinnedBar(thisConv: Conversation?, messages: List<Message>, showList: MutableState<Boolean>, pendingUnpinSeq: MutableState<Long?>, onJump: (Long) -> Unit) {
    val seqs = pinnedSeqsOf(thisConv)
    val seq = seqs.lastOrNull() ?: return
    val parts = ChatScreenComposableSingletons
    Surface(color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
        Row(Modifier.fillMaxWidth().testTag("chat.pinnedBar").clickable(onClick = JumpToPinnedMessage(onJump, seq)).padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.PushPin, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(8.dp))
            Text(
                messages.firstOrNull { it.seq == seq }?.let(::messagePreview) ?: "#$seq",
                Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            if (seqs.size > 1) IconButton(onClick = { showList.value = true }, content = parts.pinnedListIcon)
            IconButton(onClick = UnpinMessage({ pendingUnpinSeq.value = it }, seq), content = parts.unpinIcon)
        }
    }
}

@Composable
private fun PinnedListDialog(thisConv: Conversation?, messages: List<Message>, show: MutableState<Boolean>, pendingUnpinSeq: MutableState<Long?>, onJump: (Long) -> Unit) {
    val seqs = pinnedSeqsOf(thisConv).asReversed()
    val item = PinnedMessageListItem(seqs, onJump, { s -> messages.firstOrNull { it.seq == s }?.let(::messagePreview) }, { pendingUnpinSeq.value = it })
    Dialog(onDismissRequest = { show.value = false }) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(vertical = 12.dp)) {
                Text(tr("chat.pinnedList"), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    items(seqs.size, key = PinnedMessageItemKey({ it }, seqs), contentType = PinnedMessageContentType(PinnedMessageNullContentType, seqs)) { i ->
                        item(this, i)
                    }
                }
            }
        }
    }
}

/** Shows the pinned message's preview (resolved by the screen) in the pinned list. */
@Composable
internal fun PinnedMessagePreview(resolvePreview: (Long) -> String?, messageId: Long) =
    PinnedPreviewText({ resolvePreview(it) ?: "#$it" }, messageId)()

@Composable
private fun ComposerBars(
    parts: ChatScreenComposableSingletons, replyingTo: MutableState<Message?>, editingMessage: MutableState<Message?>, input: MutableState<String>,
    currentUser: State<UserProfile?>, senderProfiles: MutableState<Map<Long, UserProfile>>,
) {
    val reply = replyingTo.value
    val editing = editingMessage.value
    val shown = editing ?: reply ?: return
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        parts.accentBar()
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            val title = if (editing != null) tr("chat.editing")
                else if (shown.senderId == currentUser.value?.id) tr("chat.me")
                else senderProfiles.value[shown.senderId]?.displayName?.ifBlank { null } ?: tr("chat.userN").replace("{n}", shown.senderId.toString())
            Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            Text(messagePreview(shown), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
        if (editing != null) {
            IconButton(onClick = { editingMessage.value = null; input.value = "" }, content = parts.cancelEditIcon)
        } else {
            IconButton(onClick = { replyingTo.value = null }, content = parts.cancelReplyIcon)
        }
    }
}

// While the word being typed starts with "@", the group's members that match it are offered.
@Composable
private fun MentionPopup(input: MutableState<String>, candidates: MutableState<List<MentionCandidate>>, pendingMentions: MutableState<Set<Long>>) {
    val word = input.value.substringAfterLast(' ').substringAfterLast('\n')
    if (!word.startsWith("@") || candidates.value.isEmpty()) return
    val matches = candidates.value.filter { it.displayName.contains(word.drop(1), ignoreCase = true) }.take(5)
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant)) {
        matches.forEach { c ->
            Text(
                "@" + c.displayName,
                Modifier.fillMaxWidth().clickable {
                    input.value = input.value.dropLast(word.length) + "@" + c.displayName + " "
                    pendingMentions.value = pendingMentions.value + c.userId
                }.padding(horizontal = 16.dp, vertical = 10.dp),
            )
        }
    }
}

@Composable
private fun Composer(
    state: AppState, scope: CoroutineScope, convId: Long, listState: LazyListState, input: MutableState<String>, sending: MutableState<Boolean>,
    editingMessage: MutableState<Message?>, replyingTo: MutableState<Message?>, pendingMentions: MutableState<Set<Long>>,
    mentionCandidates: MutableState<List<MentionCandidate>>, autoDestroySec: MutableState<Int?>, autoDestroyMode: MutableState<String>,
    showEmoji: MutableState<Boolean>, showPoll: MutableState<Boolean>, showScheduleDialog: MutableState<Boolean>, media: ChatMedia, onTyped: () -> Unit,
) {
    val parts = ChatScreenComposableSingletons
    val attachMenu = remember { mutableStateOf(false) }
    val timerMenu = remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Box {
            IconButton(onClick = { attachMenu.value = true }) { Icon(Icons.Filled.AddCircleOutline, tr("chat.attach")) }
            DropdownMenu(expanded = attachMenu.value, onDismissRequest = { attachMenu.value = false }) {
                media.AttachItems { attachMenu.value = false }
                DropdownMenuItem(text = { Text(tr("poll.createTitle")) }, onClick = { attachMenu.value = false; showPoll.value = true })
                DropdownMenuItem(text = parts.scheduleSendLabel, onClick = { attachMenu.value = false; showScheduleDialog.value = true })
            }
        }
        IconButton(onClick = { showEmoji.value = !showEmoji.value }) { Icon(Icons.Filled.EmojiEmotions, tr("chat.emoji")) }
        TextField(
            value = input.value,
            onValueChange = { input.value = it; if (it.isNotEmpty()) onTyped() },
            placeholder = parts.messageInputPlaceholder,
            modifier = Modifier.weight(1f).testTag("chat.input"),
            maxLines = 5,
            shape = RoundedCornerShape(20.dp),
            colors = TextFieldDefaults.colors(focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
        )
        Box {
            val tint = if (autoDestroySec.value != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            IconButton(onClick = { timerMenu.value = true }) { Icon(Icons.Filled.Timer, tr("chat.selfDestruct"), tint = tint) }
            DropdownMenu(expanded = timerMenu.value, onDismissRequest = { timerMenu.value = false }) {
                DropdownMenuItem(text = { Text(tr("chat.timerOff")) }, onClick = { timerMenu.value = false; autoDestroySec.value = null })
                TIMER_CHOICES.forEach { s ->
                    DropdownMenuItem(text = { Text(formatTimer(s)) }, onClick = { timerMenu.value = false; autoDestroySec.value = s })
                }
                HorizontalDivider()
                DropdownMenuItem(text = parts.timerFromSendLabel, onClick = { autoDestroyMode.value = "timer"; timerMenu.value = false },
                    leadingIcon = { if (autoDestroyMode.value == "timer") Text("✓") })
                DropdownMenuItem(text = parts.timerFromReadLabel, onClick = { autoDestroyMode.value = "read"; timerMenu.value = false },
                    leadingIcon = { if (autoDestroyMode.value == "read") Text("✓") })
            }
        }
        val text = input.value.trim()
        if (text.isEmpty() && editingMessage.value == null) media.RecordButton()
        IconButton(
            enabled = text.isNotEmpty() && !sending.value,
            onClick = {
                val editing = editingMessage.value
                scope.launch {
                    sendChatMessage(editing, state, convId, text, listState, sending, editingMessage, input, replyingTo,
                        pendingMentions, mentionCandidates, autoDestroySec, autoDestroyMode)
                }
            },
        ) {
            if (sending.value) parts.sendingSpinner() else Icon(Icons.AutoMirrored.Filled.Send, tr("chat.send"))
        }
    }
}

private fun formatTimer(seconds: Int): String = when {
    seconds < 60 -> "${seconds}s"
    seconds < 3600 -> "${seconds / 60}m"
    seconds < 86400 -> "${seconds / 3600}h"
    else -> "${seconds / 86400}d"
}

@Composable
private fun EmojiPanel(state: AppState, recent: MutableState<List<String>>, onPick: (String) -> Unit) {
    val tab = remember { mutableStateOf(if (recent.value.isEmpty()) 0 else -1) }
    Column(Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
        Row {
            if (recent.value.isNotEmpty()) TextButton(onClick = { tab.value = -1 }) { Text("🕘") }
            EMOJI_CATEGORIES.forEachIndexed { i, c -> TextButton(onClick = { tab.value = i }) { Text(c.icon) } }
        }
        val items = if (tab.value < 0) recent.value else EMOJI_CATEGORIES[tab.value].emojis
        val cell = InlineEmojiPanelItem(items, onPick, state, recent)
        LazyVerticalGrid(GridCells.Adaptive(44.dp), Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            items(items.size) { i -> cell(this, i) }
        }
    }
}

@Composable
private fun ScheduleDialog(
    parts: ChatScreenComposableSingletons, state: AppState, scope: CoroutineScope, convId: Long, input: MutableState<String>,
    scheduleError: MutableState<String?>, show: MutableState<Boolean>,
) {
    val minutes = remember { mutableStateOf("60") }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = parts.scheduleSendLabel,
        text = {
            Column {
                OutlinedTextField(
                    minutes.value, { v -> minutes.value = v.filter(Char::isDigit) }, singleLine = true,
                    label = { Text(tr("chat.scheduleMinutes")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                scheduleError.value?.let { ErrorText(it) }
            }
        },
        confirmButton = {
            val mins = minutes.value.toLongOrNull()
            TextButton(enabled = input.value.isNotBlank() && mins != null && mins > 0, onClick = {
                val unix = platformCurrentTimeMillis() / 1000 + (mins ?: 0) * 60
                scope.launch { scheduleChatMessage(state, convId, input.value.trim(), unix, input, scheduleError, show) }
            }, content = parts.confirmButtonText)
        },
        dismissButton = { TextButton(onClick = { show.value = false }, content = parts.scheduleCancelButtonText) },
    )
}

@Composable
private fun ForwardDialog(
    parts: ChatScreenComposableSingletons, state: AppState, scope: CoroutineScope, convId: Long, fm: Message, forwarding: MutableState<Message?>,
    currentUser: State<UserProfile?>, senderProfiles: MutableState<Map<Long, UserProfile>>,
) {
    val selected = remember { mutableStateMapOf<Long, Boolean>() }
    val query = remember { mutableStateOf("") }
    val all = state.conversations.collectAsState().value
    val shown = all.filter { it.type != 3 && (query.value.isBlank() || it.name.contains(query.value, ignoreCase = true)) }
    val row = ForwardPickerItem(shown, selected)
    Dialog(onDismissRequest = { forwarding.value = null }) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(vertical = 12.dp)) {
                TextField(
                    query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp), singleLine = true,
                    placeholder = parts.forwardSearchPlaceholder, leadingIcon = parts.forwardSearchIcon,
                )
                LazyColumn(Modifier.heightIn(max = 400.dp)) { items(shown.size, key = { shown[it].id }) { i -> row(this, i) } }
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = { forwarding.value = null }, content = parts.cancelButtonText)
                    TextButton(enabled = selected.isNotEmpty(), onClick = {
                        val targets = all.filter { selected.containsKey(it.id) }
                        forwarding.value = null
                        scope.launch { forwardMessage(fm, state, convId, targets, currentUser, senderProfiles) }
                    }, content = parts.forwardSendButtonText)
                }
            }
        }
    }
}
