/*
 * Drives one ChatScreen per signed-in user, side by side in a single composition, and checks that
 * actions taken on one side show up on the others through the test server. Each Box is tagged
 * "side$i", and on() scopes every matcher to one side, so the same text can be looked for per
 * user. send() types into the input and taps the send button once it is enabled. act()
 * long-presses a bubble and picks an item from its menu. Some tests stop, lock or restart
 * users.server, cancel an AppState's appScope and build a new state with users.restored() to act
 * out offline use and app restarts.
 */
package im.hermes.client.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AppForegroundBridge
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.UserActivityTracker
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Message
import im.hermes.client.ui.theme.SparrowTheme
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Chats of two or three users, each a ChatScreen with its own AppState, against the replacement server. */
@RunWith(AndroidJUnit4::class)
class ChatScreenTest {
    /**
     * Order 0, so the host rule wraps both the compose rule and the users rule.
     */
    @get:Rule(order = 0)
    val host = TestUsers.host()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Ordered after the compose rule because its wait lambda calls compose.waitUntil.
     */
    @get:Rule(order = 2)
    val users = TestUsers { waitFor(check = it) }

    @Before
    fun start() {
        // As MainActivity reports them: the app is in front and in use, so open chats mark read.
        AppForegroundBridge.foreground()
        UserActivityTracker.recordInteraction()
    }

    /**
     * Polls check until it is true; compose.waitUntil throws once the timeout runs out, 20 s
     * unless a test passes more.
     */
    private fun waitFor(timeout: Long = 20_000, check: () -> Boolean) = compose.waitUntil(timeout, check)

    /**
     * Throws if the state has no signed-in user.
     */
    private fun AppState.id() = currentUser.value!!.id

    /** Two users with their direct chat open side by side. */
    private fun pair(): Triple<AppState, AppState, Long> {
        // Destructures the two signed-in states that users.withKeys returns.
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        show(conv, a, b)
        return Triple(a, b, conv)
    }

    /**
     * Each call replaces the whole content. Every state gets an equal-width Box tagged "side$i" by
     * its vararg position, and jumpToSeq goes to every screen.
     */
    private fun show(convId: Long, vararg who: AppState, jumpToSeq: Long? = null) = compose.setContent {
        SparrowTheme(darkTheme = false) {
            Row {
                who.forEachIndexed { i, s ->
                    Box(Modifier.weight(1f).testTag("side$i")) { ChatScreen(s, convId, "chat", {}, {}, {}, jumpToSeq) }
                }
            }
        }
    }

    /**
     * Limits a matcher to nodes below the Box tagged for that side.
     */
    private fun on(side: Int, m: SemanticsMatcher) = m and hasAnyAncestor(hasTestTag("side$side"))
    /**
     * Fetches without asserting, so no match gives 0 rather than an error.
     */
    private fun count(side: Int, m: SemanticsMatcher) = compose.onAllNodes(on(side, m)).fetchSemanticsNodes().size
    private fun shows(side: Int, text: String, substring: Boolean = false) = count(side, hasText(text, substring)) > 0
    private fun tr(key: String) = I18n.get(key)

    private fun send(side: Int, text: String) {
        // Replacement rather than input, so text already in the field does not mix with the new
        // message.
        compose.onNode(on(side, hasTestTag("chat.input"))).performTextReplacement(text)
        val button = on(side, hasContentDescription(tr("chat.send")) and isEnabled()) // not while the last one goes
        // Waits because the send button is disabled while the previous send is still going.
        waitFor { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(button).performClick()
    }

    /**
     * Sends from side 0 and returns only once side 1 renders the text, so later steps act on a
     * delivered message.
     */
    private fun sendSeen(text: String) {
        send(0, text)
        waitFor { shows(1, text) }
    }

    /**
     * Matches the long-clickable bubble that holds text outside any "chat.quote" node, so a reply
     * quoting "first" does not make a second match for the original.
     */
    private fun bubble(side: Int, text: String) = on(side, SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and
        hasAnyDescendant(hasText(text) and hasAnyAncestor(hasTestTag("chat.quote")).not()))

    /** Long-presses the bubble holding [text] on [side] and picks [action] from its menu. */
    private fun act(side: Int, text: String, action: String) {
        // Fires the semantics action directly instead of a timed touch gesture.
        compose.onNode(bubble(side, text)).performSemanticsAction(SemanticsActions.OnLongClick)
        // Searches the whole tree, so the menu item text must appear only once on screen.
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun textArrivesEncryptedAndItsReadReceiptComesBack() {
        val (_, b, conv) = pair()
        sendSeen("hello there")
        // The server holds ciphertext only.
        val stored = runBlocking { b.api.getMessages(conv).getOrThrow().messages.single() }
        assertTrue(stored.e2ee && stored.content.isEmpty() && stored.envelopes.isNotEmpty())
        // The double tick reaches the sender only after side 1 has the chat open and marks it
        // read, which start() allows.
        waitFor { shows(0, "✓✓", substring = true) }
    }

    @Test
    fun replyEditReactionPinAndForwardShowOnBothSides() {
        val (a, b, conv) = pair()
        sendSeen("first")
        // A scroll that starts on a bubble opens no menu.
        compose.onNode(bubble(1, "first")).performTouchInput { swipeUp(endY = top - 50f) }
        assertTrue(compose.onAllNodes(hasText(tr("chat.reply"))).fetchSemanticsNodes().isEmpty())

        act(1, "first", tr("chat.reply"))
        send(1, "an answer")
        waitFor { shows(0, "an answer") }
        val first = a.messages.value[conv]!!.first { it.content == "first" }
        // The reply's replyToSeq must equal the quoted message's seq.
        assertEquals(first.seq, a.messages.value[conv]!!.first { it.content == "an answer" }.replyToSeq)
        assertEquals(2, count(0, hasText("first"))) // the message and the quote

        act(0, "first", tr("chat.edit"))
        send(0, "first, edited")
        // The edited label is matched as a substring because it shares its node with other text.
        waitFor { shows(1, "first, edited") && shows(1, tr("chat.edited"), substring = true) }

        act(1, "an answer", "👍")
        waitFor { shows(0, "👍 1") && shows(1, "👍 1") }

        act(0, "an answer", tr("chat.pin"))
        // Exactly one pinned bar holding "an answer" must appear on each side.
        waitFor { (0..1).all { count(it, hasTestTag("chat.pinnedBar") and hasText("an answer")) == 1 } }

        act(1, "first, edited", tr("chat.forward"))
        // The forward target is this same chat. Its list title is the conversation name or, when
        // that is blank, the conversationN text with {n} replaced by the id.
        val title = b.conversations.value.first { it.id == conv }.name.ifBlank { tr("chat.conversationN").replace("{n}", "$conv") }
        compose.onNodeWithText(title).performClick()
        compose.onNodeWithText(tr("chat.send")).performClick()
        // Only the text before {n} is matched, so the sender name filled in there does not matter.
        val forwarded = tr("chat.forwardedFrom").substringBefore("{n}")
        // Exactly one node per side means the forward arrived once.
        waitFor { (0..1).all { count(it, hasText(forwarded, substring = true)) == 1 } }
    }

    @Test
    fun openingAtAnOldMessagePagesBackToIt() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test")
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        // Sent through the API without a screen, so all 70 reach b through its state only.
        runBlocking { (1..70).forEach { a.api.sendMessage(conv, "note $it").getOrThrow() } }
        waitFor { b.messages.value[conv]?.size == 70 }
        b._messages.value = emptyMap() // as after a restart: nothing of this chat loaded
        // Seq 3 lies outside the newest 50 (seqs 21 to 70), so the screen must load an older page
        // before it can show it.
        show(conv, b, jumpToSeq = 3)
        waitFor { shows(0, "note 3") }
        assertTrue(b.messages.value[conv]!!.size == 70) // the newest page of 50 and the one before it
    }

    @Test
    fun aRestartShowsTheCachedChatBeforeTheServerAnswersAndSendsWhatWaitedInTheOutbox() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test") // b signed in last: this host's cache is b's
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        runBlocking { listOf("kept", "here too").forEach { a.sendTextMessage(conv, it, null, emptyList(), null, null) } }
        // Waits until both messages are in b's local store, since the restored state reads from
        // that cache.
        waitFor { b.localStore!!.loadAllMessages(conv).map { it.content } == listOf("kept", "here too") }
        // The port is the text after the last colon of the base URL, so the server can come back
        // on the same one.
        val port = users.base.substringAfterLast(':').toInt()
        users.server.stop()
        // Sent while the server is down, so "waited" can only stay queued locally.
        runBlocking { b.sendTextMessage(conv, "waited", null, emptyList(), null, null) }
        // Cancelling the scope ends this state's coroutines, as if the process had died.
        b.appScope.cancel()
        users.server.start(port)
        val again = users.restored()
        // Anything shown inside this block must come from the cache.
        synchronized(users.server.lock) { // the server answers nothing meanwhile
            show(conv, again)
            waitFor { shows(0, "kept") && shows(0, "here too") }
        }
        // Once the lock is released, the queued message reaches the server and shows up in the
        // restored state.
        waitFor { again.messages.value[conv].orEmpty().any { it.content == "waited" } && shows(0, "waited") }
    }

    @Test
    fun aDraftLeftBeforeARestartIsBackInTheChatOnceTheSessionIsRestored() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test") // b signed in last: this host's cache is b's
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        b.setDraft(conv, "draft two: call the guide")
        // Waits until the draft reaches the local store; a restart only restores what was stored.
        waitFor { b.localStore!!.loadAllDrafts()[conv] != null }
        b.appScope.cancel()
        show(conv, users.restored())
        waitFor { shows(0, "draft two: call the guide") }
    }

    @Test
    fun offlineScrollingBackPastTheCachedTailShowsTheOlderCachedMessages() {
        val (a, b) = users.withKeys("a@x.test", "b@x.test") // b signed in last: this host's cache is b's
        val conv = runBlocking { a.api.createDirect(b.id()).getOrThrow().id }
        runBlocking { (1..62).forEach { a.api.sendMessage(conv, "old $it").getOrThrow() } }
        // Waits until all 62 messages are in b's cache.
        waitFor { b.localStore!!.loadAllMessages(conv).size == 62 }
        b.appScope.cancel()
        val again = users.restored()
        // Stopped after the restore, so paging back can only read the cache.
        users.server.stop()
        show(conv, again)
        waitFor { shows(0, "old 62") }
        // At most ten swipes down toward older messages, stopping once "old 1" is on screen.
        repeat(10) { if (!shows(0, "old 1")) compose.onNode(on(0, hasScrollToIndexAction())).performTouchInput { swipeDown() } }
        waitFor { shows(0, "old 1") }
        // The state must end up holding seqs 1 to 62 in ascending order, with no gaps.
        assertEquals((1..62).toList(), again.messages.value[conv]!!.map { it.seq.toInt() })
    }

    @Test
    fun pollVoteShowsOnBothSides() {
        pair()
        compose.onNode(on(0, hasContentDescription(tr("chat.attach")))).performClick()
        compose.onNodeWithText(tr("poll.createTitle")).performClick()
        compose.onNode(hasSetTextAction() and hasText(tr("poll.questionLabel"))).performTextInput("Lunch?")
        listOf("Noodles", "Rice").forEachIndexed { i, o ->
            compose.onNode(hasSetTextAction() and hasText(tr("poll.optionLabel").replace("{n}", "${i + 1}"))).performTextInput(o)
        }
        compose.onNodeWithText(tr("group.create")).performClick()
        waitFor { shows(1, "Lunch?") }
        // Tapping an option's text on side 1 casts the vote.
        compose.onNode(on(1, hasText("Rice"))).performClick()
        val oneVote = tr("poll.voterCount").replace("{n}", "1")
        waitFor { shows(0, oneVote) && shows(1, oneVote) }
    }

    @Test
    fun quizMarkStaysOnItsOptionWhenAnEarlierOneIsRemoved() {
        val (a, _, conv) = pair()
        compose.onNode(on(0, hasContentDescription(tr("chat.attach")))).performClick()
        compose.onNodeWithText(tr("poll.createTitle")).performClick()
        compose.onNode(hasSetTextAction() and hasText(tr("poll.questionLabel"))).performTextInput("Capital?")
        // Adds a third option field, so Lyon, Nice and Paris fill fields 1 to 3.
        compose.onNodeWithText(tr("poll.addOption")).performClick()
        listOf("Lyon", "Nice", "Paris").forEachIndexed { i, o ->
            compose.onNode(hasSetTextAction() and hasText(tr("poll.optionLabel").replace("{n}", "${i + 1}"))).performTextInput(o)
        }
        val inDialog = hasAnyAncestor(isDialog())
        compose.onAllNodes(isToggleable() and inDialog)[2].performScrollTo().performClick() // quiz mode
        compose.onAllNodes(isSelectable() and inDialog)[2].performScrollTo().performClick() // Paris is right
        // Remove buttons are the dialog nodes with the Button role and no text.
        val removeButtons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        compose.onAllNodes(removeButtons and inDialog)[0].performScrollTo().performClick() // Lyon goes
        compose.onNodeWithText(tr("group.create")).performClick()
        waitFor { a.messages.value[conv].orEmpty().any { it.type == "poll" } }
        val poll = a.messages.value[conv]!!.single { it.type == "poll" }
        // With Lyon removed, the correct option index must move from 2 to 1 so that it still
        // points at Paris.
        assertEquals(listOf("Nice", "Paris"), poll.pollOptions)
        assertEquals(1, poll.pollCorrectOption)
    }

    @Test
    fun deleteForMeHidesItOnOneSideAndForEveryoneOnBoth() {
        pair()
        sendSeen("mine to hide")
        sendSeen("regrettable")
        act(1, "mine to hide", tr("chat.deleteForMe"))
        waitFor { !shows(1, "mine to hide") }
        assertTrue(shows(0, "mine to hide"))
        act(0, "regrettable", tr("chat.deleteForEveryone"))
        // Deleting for everyone asks for confirmation first.
        compose.onNodeWithText(tr("chat.delete")).performClick()
        waitFor { (0..1).all { !shows(it, "regrettable") && shows(it, tr("chat.messageDeleted")) } }
    }

    @Test
    fun messageSentWhileTheServerIsDownWaitsInTheOutboxAndGoesWhenItIsBack() {
        val (a, b, conv) = pair()
        sendSeen("warm up")
        val port = users.base.substringAfterLast(':').toInt()
        users.server.stop()
        send(0, "while down")
        // The not-sent label appears once sending fails with the server stopped.
        waitFor { shows(0, tr("chat.notSent")) }
        // Exactly one entry is queued for this chat.
        assertEquals(listOf("while down"), a.outbox.value[conv]!!.map { it.text })
        users.server.start(port)
        // The wait is longer because the retry happens only after the server is back.
        waitFor(60_000) { shows(1, "while down") && a.outbox.value[conv].isNullOrEmpty() }
        // The key lookup failed while the server was down: the retry still goes encrypted.
        assertTrue(runBlocking { b.api.getMessages(conv).getOrThrow().messages.last().e2ee })
    }

    @Test
    fun scheduledMessageIsListedAndSentAtItsTime() {
        val (a, _, conv) = pair()
        val input = mutableStateOf("see you later")
        val error = mutableStateOf<String?>(null)
        // Epoch seconds, 6 s from now.
        val at = System.currentTimeMillis() / 1000 + 6
        // Schedules through the function directly, with fresh states for the input text and the
        // error.
        runBlocking { scheduleChatMessage(a, conv, input.value, at, input, error, mutableStateOf(true)) }
        val zone = java.util.TimeZone.getDefault()
        // Kathmandu is 5 h 45 min ahead of UTC, so a list that formatted the time in any other
        // zone would show different minutes.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kathmandu")) // the list shows the sender's own time
        try {
            compose.onNode(on(0, hasContentDescription(tr("chat.more")))).performClick()
            compose.onNodeWithText(tr("scheduled.title")).performClick()
            val local = java.time.Instant.ofEpochSecond(at).atZone(java.time.ZoneId.of("Asia/Kathmandu"))
            waitFor { shows(0, "see you later") && shows(0, local.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) }
        } finally {
            // Restored in finally, so a failed wait leaves no changed default zone for other
            // tests.
            java.util.TimeZone.setDefault(zone)
        }
        // Delivery is checked after the zone is restored, with up to 30 s for the scheduled time
        // to pass.
        waitFor(30_000) { shows(1, "see you later") }
    }

    @Test
    fun typingShowsOnTheOtherSide() {
        pair()
        compose.onNode(on(0, hasTestTag("chat.input"))).performTextInput("h")
        // Only the text after {n} is matched, so the typing user's name does not matter.
        waitFor { shows(1, tr("chat.typing").substringAfter("{n}"), substring = true) }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp") // room for three chats side by side
    fun groupMessageWithAMentionDecryptsForEveryMember() {
        val (a, b, c) = users.withKeys("a@x.test", "b@x.test", "c@x.test")
        val conv = runBlocking { a.api.createGroup("trio", memberIds = listOf(b.id(), c.id())).getOrThrow().convId }
        show(conv, a, b, c)
        // @ offers the members; the one picked is mentioned.
        val bName = "@" + b.currentUser.value!!.displayName.ifBlank { b.id().toString() }
        // Typing "@" opens the member suggestions.
        compose.onNode(on(0, hasTestTag("chat.input"))).performTextInput("@")
        compose.onNode(on(0, hasText(bName))).performClick()
        send(0, "$bName for all of us")
        waitFor { shows(1, "$bName for all of us") && shows(2, "$bName for all of us") }
        val stored = runBlocking { c.api.getMessages(conv).getOrThrow().messages.last() }
        // A group message carries non-empty ciphertext and empty content.
        assertTrue(stored.e2ee && stored.content.isEmpty() && stored.ciphertext.isNotEmpty())
        // Only the picked member is stored as mentioned.
        assertEquals(listOf(b.id()), stored.mentions)
    }

    @Test
    fun rowsGroupPhotosAndPlaceDatesAndTheUnreadDivider() {
        // The seq is written as the last digit of the seconds, so this helper only works for seq 1
        // to 9.
        fun m(seq: Long, from: Long, type: String, day: String) = Message(seq = seq, senderId = from, type = type, createdAt = "${day}T10:00:0${seq}Z")
        val msgs = listOf(m(1, 7, "text", "2026-01-01"), m(2, 8, "image", "2026-01-02"), m(3, 8, "image", "2026-01-02"),
            m(4, 7, "image", "2026-01-02"), m(5, 7, "text", "2026-01-02"))
        // Messages 2 to 5 are newer than readUpTo 1; only messages 2 and 3 are from someone other
        // than myId 7.
        val rows = buildChatRows(msgs, readUpTo = 1, myId = 7)
        // Rows run newest first. Images 2 and 3 come from sender 8 on the same day and form one
        // photo group, while image 4, from sender 7, stays its own row. The unread divider comes
        // right after the group, and each day's date row follows its oldest message.
        assertEquals(listOf(ChatRow.Msg(msgs[4]), ChatRow.Msg(msgs[3]), ChatRow.PhotoGroup(msgs.subList(1, 3)), ChatRow.Unread,
            ChatRow.Date("2026-01-02"), ChatRow.Msg(msgs[0]), ChatRow.Date("2026-01-01")), rows)
        // Seq 2 is inside the photo group at row 2; with one outbox entry the expected list index
        // is 3.
        assertEquals(3, rowListIndex(listOf(AppState.OutboxMessage(1, 1)), rows, 2))
    }
}
