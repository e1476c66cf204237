/*
 * Drives the conversation, contact, new-conversation, profile, presence, group and search screens
 * with users signed in through TestUsers, then checks both the screen and the AppState flows the
 * taps change. Every test makes its own users with user(), sets one composition through show(),
 * and finds nodes by the text that I18n gives for a key, so the tests follow the current
 * translations. Waits poll a condition for up to 15 seconds, and a timeout fails the test. The
 * three rules are ordered: host is outermost, then the compose rule, then users, whose waits run
 * through that compose rule.
 */
package im.hermes.client.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.model.UserProfile
import im.hermes.client.ui.theme.SparrowTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The list pages and the pages about people, each composed with real AppStates against the replacement server. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ListsScreensTest {
    /**
     * Order 0 makes this the outermost rule, so it is set up before the compose rule and the users
     * and torn down after them.
     */
    @get:Rule(order = 0)
    val host = TestUsers.host()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Gets the compose-backed waitFor; order 2 puts it inside the compose rule that this wait
     * depends on.
     */
    @get:Rule(order = 2)
    val users = TestUsers { waitFor(it) }

    /** A signed-in AppState for a new user with this display name and username. */
    private fun user(name: String): AppState = users.signIn("${name.lowercase()}@example.com").also { s ->
        runBlocking { s.api.updateProfile(displayName = name, username = name.lowercase()).getOrThrow() }
    }

    /**
     * Throws if the state has no current user, so use it only on states from user().
     */
    private val AppState.me: UserProfile get() = currentUser.value!!

    /** The invite link of a new group "Climbers" that [owner] makes. */
    private fun climbersLink(owner: AppState) = runBlocking {
        // runBlocking holds the test thread until the group and its link exist; getOrThrow turns a
        // failed call into a test failure.
        owner.api.generateInviteLink(owner.createGroup("Climbers", null).id, 3600, 5).getOrThrow().inviteLink
    }

    private fun show(content: @Composable () -> Unit) = compose.setContent { SparrowTheme(darkTheme = false) { content() } }
    /**
     * waitUntil throws if check has not returned true within 15,000 ms.
     */
    private fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000, check)
    /**
     * Unlike onNodeWithText, this returns false instead of failing when nothing matches, so it can
     * be polled or negated inside waitFor.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun tr(key: String) = I18n.get(key)
    private fun node(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text)
    /**
     * performScrollTo fails on nodes outside a scrollable container; runCatching ignores that, so
     * the same helper clicks rows in lists and in fixed layouts.
     */
    private fun click(text: String) = node(text).also { runCatching { it.performScrollTo() } }.performClick()
    /**
     * Matches the editable node whose label or placeholder text equals the given string, then
     * replaces its whole content.
     */
    private fun type(placeholderOrLabel: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(placeholderOrLabel)).performTextReplacement(text)

    @Test
    fun conversationListShowsLastMessageAndUnreadAndIsPinnedMutedAndDeleted() {
        val ann = user("Ann")
        val bob = user("Bob")
        runBlocking {
            // Bob opens a direct chat with Ann and writes once, so Ann starts with exactly one
            // conversation that has one unread message.
            val conv = bob.api.createDirect(ann.me.id).getOrThrow()
            bob.api.sendMessage(conv.id, "hello from bob").getOrThrow()
        }
        show { ConversationsScreen(ann, { _, _ -> }, {}, {}, {}) }
        waitFor { shown("hello from bob") }
        assertTrue(shown("Bob"))
        // The unread count is checked only as some node showing the text "1".
        assertTrue(shown("1"))

        // Each action sits in the menu that a long press on Bob's row opens.
        fun menu(item: String) {
            node("Bob").performTouchInput { longClick() }
            waitFor { shown(item) }
            click(item)
        }
        menu(tr("conversations.pin"))
        // single() also fails the test if Ann has anything but one conversation.
        waitFor { ann.conversations.value.single().isPinned }
        menu(tr("conversations.mute"))
        waitFor { ann.conversations.value.single().isMuted }
        // Deleting asks for confirmation, so a second click on the delete action is needed.
        menu(tr("conversations.deleteConv"))
        click(tr("conversations.deleteAction"))
        waitFor { ann.conversations.value.isEmpty() }
        waitFor { !shown("hello from bob") }
    }

    @Test
    fun userFoundBySearchIsAddedAndTheOtherUserAcceptsTheRequest() {
        val ann = user("Ann")
        val bob = user("Bob")
        // Observable state, so setting asBob recomposes the same content from Ann's add-contact
        // page to Bob's contacts page.
        var asBob by mutableStateOf(false)
        show { if (!asBob) AddContactScreen(ann, onBack = {}, onOpenUserProfile = {}) else ContactsScreen(bob) }
        // A partial username is enough for the suggestion @bob to appear.
        type(tr("addContact.idPlaceholder"), "bo")
        waitFor { shown("@bob") }
        click(tr("contacts.addButton")) // only part of bob's username: no one is added
        // The error names the typed text: {n} becomes "@bo".
        waitFor { shown(tr("contacts.userNotFound").replace("{n}", "@bo")) }
        // The page has a single editable node; its text becomes the full username.
        compose.onNode(hasSetTextAction()).performTextReplacement("bob")
        click(tr("contacts.addButton"))
        waitFor { ann.contacts.value.any { it.contactId == bob.me.id } }

        asBob = true
        // Bob's list shows Ann's pending request with an accept button.
        waitFor { shown(tr("contacts.accept")) }
        assertTrue(shown("Ann"))
        click(tr("contacts.accept"))
        waitFor { bob.contacts.value.any { it.contactId == ann.me.id } }
        waitFor { !shown(tr("contacts.accept")) }
    }

    @Test
    fun newConversationOpensADirectChatAndCreatesAGroup() {
        val ann = user("Ann")
        val bob = user("Bob")
        // Bob must be Ann's contact to appear on the new-conversation page.
        runBlocking { ann.api.addContact(bob.me.id).getOrThrow() }
        var chat: Pair<Long, String>? = null
        var group: Group? = null
        // The callbacks only record what the screen opens, so the asserts can inspect it.
        show { NewConversationScreen(ann, {}, { id, name -> chat = id to name }, { group = it }, {}) }
        waitFor { shown("Bob") }
        click("Bob")
        waitFor { chat != null }
        assertEquals("Bob", chat!!.second)
        // The opened chat must be a direct conversation with Bob in Ann's state.
        assertEquals(bob.me.id, ann.conversations.value.single { it.id == chat!!.first }.otherUserId)

        click(tr("conversations.createGroup"))
        type(tr("conversations.groupNameLabel"), "Hikers")
        // Once the group form is open, at least two nodes read "Bob"; the test clicks the second
        // to pick him as a member.
        compose.onAllNodes(hasText("Bob")).fetchSemanticsNodes().size.let { assertTrue(it >= 2) }
        compose.onAllNodes(hasText("Bob"))[1].performClick()
        click(tr("conversations.createAction"))
        waitFor { group != null }
        assertEquals("Hikers", group!!.name)
        // Two members: Ann, who creates the group, and Bob.
        assertEquals(2, group!!.memberCount)
        assertTrue(ann.groups.value.any { it.id == group!!.id })
    }

    @Test
    fun profileGetsAnAliasAndIsBlockedAndUnblocked() {
        val ann = user("Ann")
        val bob = user("Bob")
        runBlocking { ann.api.addContact(bob.me.id).getOrThrow() }
        // Ann views Bob's profile by his id.
        show { UserProfileScreen(ann, bob.me.id, {}, { _, _ -> }, {}, { _, _, _ -> }) }
        waitFor { shown("@bob") }
        click(tr("userProfile.aliasDialogTitle"))
        type(tr("userProfile.aliasPlaceholder"), "Bobby")
        click(tr("userProfile.aliasSave"))
        waitFor { ann.contacts.value.single().alias == "Bobby" }
        // With an alias set, the real name shows under the realNameLabel template, with {n} as
        // "Bob".
        waitFor { shown(tr("contacts.realNameLabel").replace("{n}", "Bob")) }
        // Goes on only once no aliasSaved text is on screen.
        waitFor { !shown(tr("userProfile.aliasSaved")) }

        click(tr("userProfile.block"))
        // blockedUserId is a string, hence the toString on the numeric id.
        waitFor { ann.blockList.value.any { it.blockedUserId == bob.me.id.toString() } }
        // The block button turns into unblock, and no blockSuccess text remains.
        waitFor { shown(tr("contacts.unblock")) && !shown(tr("userProfile.blockSuccess")) }
        click(tr("contacts.unblock"))
        waitFor { ann.blockList.value.isEmpty() }
        waitFor { shown(tr("userProfile.block")) }
    }

    @Test
    fun presenceShowsOnlineAndLastSeen() {
        val ann = user("Ann")
        val bob = user("Bob")
        show { PresenceScreen(ann) {} }
        // The id is typed as decimal text.
        type(tr("presence.userIdLabel"), bob.me.id.toString())
        click(tr("presence.queryBtn"))
        waitFor { shown(tr("presence.resultUserId").replace("{n}", "${bob.me.id}")) }
        assertTrue(shown(tr("presence.online")))
        // The last-seen time is unknown, so only the template text before {n} is matched, as a
        // substring.
        assertTrue(compose.onAllNodes(hasText(tr("presence.lastSeen").substringBefore("{n}"), substring = true)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun groupIsJoinedByAPastedInviteLink() {
        val ann = user("Ann")
        val bob = user("Bob")
        val link = climbersLink(ann)
        show { GroupsScreen(bob) {} }
        click(tr("groups.joinGroup"))
        // Leading spaces and a trailing newline are added to the link; the join is still expected
        // to succeed.
        type(tr("groups.inviteLinkLabel"), "  $link\n")
        click(tr("groups.joinButton"))
        waitFor { bob.groups.value.any { it.name == "Climbers" } }
        // The dialog hint disappearing shows the join dialog closed.
        waitFor { shown("Climbers") && !shown(tr("groups.joinDialogHint")) }
    }

    @Test
    fun searchFindsAUserAndAGroupThatIsJoinedByItsInviteLink() {
        val ann = user("Ann")
        val bob = user("Bob")
        // Bob owns the group, so Ann starts outside it.
        val link = climbersLink(bob)
        var opened: Group? = null
        show { SearchScreen(ann, {}, { _, _ -> }, { opened = it }, {}) }
        val field = compose.onNode(hasSetTextAction())
        // One letter is enough to find @bob; the same field then searches groups.
        field.performTextReplacement("b")
        waitFor { shown("@bob") }
        field.performTextReplacement("Climb")
        waitFor { shown("Climbers") }
        // Opening a found group asks for its invite link before Ann can join.
        click("Climbers")
        type(tr("search.inviteLinkPlaceholder"), link)
        click(tr("search.joinButton"))
        waitFor { opened != null }
        assertEquals("Climbers", opened!!.name)
        assertTrue(ann.groups.value.any { it.id == opened!!.id })
    }
}
