/*
 * Renders one row of a chat message list, choosing by row kind among a date separator, an unread
 * divider, a photo group bubble and a single message. Single messages split further into a
 * centered system pill, a poll card or a full message bubble. For bubbles it works out the
 * highlight or mention background, delivery and group read state, the sender label, the reply
 * quote and pin state. It also passes remembered callbacks that write into the MutableState
 * holders the caller shares with it (editing, replying, forwarding, media viewer, audio, video).
 * The class only reads and writes those holders; the caller owns them and the lists passed in.
 */
package im.hermes.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import im.hermes.client.AppState
import im.hermes.client.i18n.tr
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import im.hermes.client.model.UserProfile
import kotlinx.coroutines.CoroutineScope

/** Item content of the lazy message list: renders one [ChatRow]. */
internal class ChatItemContent(
    private val items: List<ChatRow>,
    private val appState: AppState,
    private val convId: Long,
    private val peerReadSeq: Long,
    private val messages: List<Message>,
    private val currentUser: State<UserProfile?>,
    private val mediaViewer: MutableState<Any?>,
    private val highlightedSeq: MutableState<Long?>,
    private val iAmGroupAdmin: MutableState<Boolean>,
    private val thisConv: Conversation?,
    private val groupReadMap: Map<Long, Long>,
    private val scope: CoroutineScope,
    private val onOpenUserProfile: (Long) -> Unit,
    private val editingMessage: MutableState<Message?>,
    private val replyingTo: MutableState<Message?>,
    private val input: MutableState<String>,
    private val forwardingMessage: MutableState<Message?>,
    private val pendingUnpinSeq: MutableState<Long?>,
    private val audioPlayer: AudioPlayer,
    private val senderProfiles: MutableState<Map<Long, UserProfile>>,
    private val contactsForAlias: State<List<Contact>>,
    private val playingAudioKey: MutableState<String?>,
    private val audioProgress: MutableState<Float>,
    private val viewingVideo: MutableState<Any?>,
) {
    /**
     * Called once per lazy list index; index must be a valid position in items, or the lookup
     * throws.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        when (val row = items[index]) {
        is ChatRow.Date -> DateSeparator(row.label)
        is ChatRow.Unread -> UnreadDivider()
        is ChatRow.PhotoGroup -> {
            // row.msgs must not be empty, because first() and maxOf both throw on an empty list;
            // the first message decides ownership for the whole group.
            val leadSenderId = row.msgs.first().senderId
            val isOwn = currentUser.value?.let { leadSenderId == it.id } == true
            // The group counts as delivered through its highest seq: with seqs 7, 8 and 9,
            // peerReadSeq 9 marks it delivered, but peerReadSeq 8 does not.
            val maxSeq = row.msgs.maxOf { it.seq }
            PhotoGroupBubble(
                messages = row.msgs,
                isOwn = isOwn,
                appState = appState,
                client = appState.api.mediaClient,
                conversationId = convId,
                isDelivered = isOwn && peerReadSeq > 0L &&
                    (1..peerReadSeq).contains(maxSeq),
                onMediaClick = remember(messages) { { mm: Message ->
                    openMedia(messages, mediaViewer, mm) } },
                onGalleryClick = remember { { mm: Message ->
                    showMedia(mediaViewer, mm) } },
            )
        }
        is ChatRow.Msg -> {
            val m = row.msg
            // Type is matched as an exact string, so only "system" and "poll" get special layouts
            // and every other type falls through to the regular bubble.
            if (m.type == "system") {
                // Small centered pill
                Box(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The pill uses surfaceVariant at 60% opacity so it stands apart from the
                    // message bubbles.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                    ) {
                        SystemText(m)
                    }
                }
            } else if (m.type == "poll") {
                // When no user is signed in, the poll is not own and userId is 0.
                val pollIsOwn = currentUser.value?.let { m.senderId == it.id } == true
                // The vote action is remembered on appState, convId and the message, so a changed
                // message object produces a fresh action.
                PollCard(
                    msg = m,
                    isMine = pollIsOwn,
                    userId = currentUser.value?.id ?: 0,
                    onVote = remember(appState, convId, m) { PollVoteAction(appState, convId, m) },
                )
            } else {
            val fromMe = currentUser.value?.let { m.senderId == it.id } == true
            val seq = m.seq
            // The row is highlighted only when highlightedSeq is set and equals this message's
            // seq.
            val isHighlighted = highlightedSeq.value?.let { seq == it } ?: false

            // Check whether this message mentions my id or the special id -1,
            // or the special id -2 while I'm a group admin.
            val mentionsMeInThis = !fromMe && m.mentions.any { mid ->
                mid == (currentUser.value?.id ?: 0L) ||
                mid == -1L ||
                (mid == -2L && iAmGroupAdmin.value)
            }

            // Highlight takes precedence over a mention, so a highlighted message that also
            // mentions me shows the primary tint, not the tertiary one.
            val rowModifier = when {
                isHighlighted -> Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                mentionsMeInThis -> Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.tertiary.copy(alpha = 0.12f))
                else -> Modifier
            }
            Box(modifier = rowModifier, contentAlignment = Alignment.TopStart) {
            val isOwn = fromMe
            // Delivered means seq is between 1 and peerReadSeq: seq 5 with peerReadSeq 5 is
            // delivered, and any seq of 0 or below never is.
            val isDelivered = isOwn && peerReadSeq > 0L && seq in 1..peerReadSeq
            // Resolve sender profile for messages from others.
            val senderProfile = if (!fromMe) senderProfiles.value[m.senderId] else null
            // Apply friend alias as sender label override, if we have a contact alias for this sender.
            val senderAlias = contactsForAlias.value.firstOrNull { it.contactId == m.senderId }?.alias?.takeIf { it.isNotBlank() }
            // The alias only renames a copy of a loaded profile; if no profile is cached for the
            // sender, the bubble gets null even when an alias exists.
            val senderForBubble = senderProfile?.let { base ->
                if (senderAlias != null) base.copy(displayName = senderAlias) else base
            }
            // Count group members who have read this message:
            // - only for own messages in groups
            // - 0 otherwise
            val groupReadCount = if (isOwn && thisConv?.type == 2) {
                // A conversation is treated as a group when its type is 2; with no signed-in user,
                // myId is 0.
                val myId = currentUser.value?.id ?: 0L
                // For example, with read seqs {me: 10, A: 12, B: 4} and m.seq 8, only A counts,
                // giving 1.
                groupReadMap.count { (uid, rs) -> uid != myId && rs >= m.seq }
            } else 0

            // A null callback hides that action. Delete needs an own, undeleted message, and edit
            // also needs type "text". Reply needs an undeleted message, while forward and pin also
            // exclude "call". Recall and react are always passed. Each lambda is remembered on the
            // values it captures, so recomposition reuses it until one of them changes.
            MessageBubble(
                msg = m, isOwn = isOwn, isDelivered = isDelivered,
                groupReadCount = groupReadCount, senderProfile = senderForBubble, client = appState.api.mediaClient,
                api = appState.api, appState = appState, convId = convId,
                onMediaClick = remember(messages) { { mm: Message -> openMedia(messages, mediaViewer, mm) } },
                onPeerAvatarClick = if (!isOwn) remember(onOpenUserProfile, m) { { onOpenUserProfile(m.senderId) } } else null,
                onOpenUserProfile = onOpenUserProfile,
                onStartCall = if (m.type == "call") remember(scope, appState, convId, m) { { startCall(scope, appState, convId, m) } } else null,
                onDeleteMsg = if (isOwn && m.deletedAt == null) remember(scope, appState, convId, m) {
                    { deleteMessage(scope, appState, convId, m) }
                } else null,
                onEditMsg = if (isOwn && m.type == "text" && m.deletedAt == null) remember(m, editingMessage, replyingTo, input) {
                    { editMessage(m, editingMessage, replyingTo, input) }
                } else null,
                onRecallMsg = remember(convId, scope, appState, m) { { recallMessage(scope, appState, convId, m) } },
                onReplyMsg = if (m.deletedAt == null) remember(m, replyingTo, editingMessage) {
                    { replyTo(m, replyingTo, editingMessage) }
                } else null,
                replyQuote = m.replyToSeq?.let { replyToSeq -> messages.firstOrNull { it.seq == replyToSeq } },
                replyQuoteAuthor = m.replyToSeq?.let { replyToSeq ->
                    val quoted = messages.firstOrNull { it.seq == replyToSeq }
                    // The quoted message is looked up only among the loaded messages; if it is not
                    // found, no author is shown.
                    if (quoted == null) null
                    else if (currentUser.value?.let { quoted.senderId == it.id } == true) {
                        // For my own quoted message, my display name is used, or the "chat.me"
                        // text when it is blank or missing.
                        currentUser.value?.displayName?.takeIf { it.isNotBlank() } ?: tr("chat.me")
                    } else {
                        // Other authors fall back from the cached profile name to the "chat.userN"
                        // text with {n} replaced by the sender id, so sender 42 yields that
                        // template with 42.
                        senderProfiles.value[quoted.senderId]?.displayName?.takeIf { it.isNotBlank() }
                            ?: tr("chat.userN").replace("{n}", quoted.senderId.toString())
                    }
                },
                onForwardMsg = if (m.deletedAt == null && m.type != "call") remember(forwardingMessage, m) {
                    { forwardMessage(m, forwardingMessage) }
                } else null,
                isPinned = seq > 0L && (
                    thisConv?.pinnedMessageSeqs?.contains(seq) == true ||
                    (thisConv != null && seq == thisConv.pinnedMessageSeq)
                ),
                onPinMsg = if (m.deletedAt == null && m.type != "call") remember(thisConv, m, pendingUnpinSeq, scope, appState, convId) {
                    { unpinMessage(thisConv, m, scope, pendingUnpinSeq, appState, convId) }
                } else null,
                onReact = remember(scope, m, appState, convId) { { emoji: String -> react(scope, m, appState, convId, emoji) } },
                setReplyingTo = null,
                onGalleryClick = remember { { mm: Message -> showMedia(mediaViewer, mm) } },
                onVoicePlay = remember(m, audioPlayer) { { mm: Message -> playAudio(m, audioPlayer, playingAudioKey, mm) } },
                isPlaying = playingAudioKey.value == m.mediaKey,
                playProgress = if (playingAudioKey.value == m.mediaKey) audioProgress.value else 0f,
                onVideoPlay = remember { { url: String, name: String -> viewingVideo.value = url to name } },
            )
            }
            }
        }
    }
    }
}
