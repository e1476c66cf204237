/*
 * Runs GroupDetailScreen, ChannelScreen and AnnouncementsScreen with signed-in AppStates, then
 * checks the results both on screen and through each user's API against the test server. signIn()
 * creates a state, signs it in and sets its display name, so member rows, menus and admin log
 * lines can be found by that name. Most steps find controls by their translated I18n text and tap
 * them through the OnClick semantics action. Some tests switch the viewing user by changing a
 * state that wraps the screen in key(), which builds the screen anew for the new user.
 */
package im.hermes.client.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.AppState
import im.hermes.client.TestUsers
import im.hermes.client.i18n.I18n
import im.hermes.client.model.Group
import im.hermes.client.push.PlatformPushIntentBridge
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The group hub, channels and announcements with real AppStates of three users against the replacement server. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class) // no saved sessions: each AppState is one user
class GroupDetailTest {
    @get:Rule(order = 0)
    val host = TestUsers.host()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * After the compose rule, because its wait lambda uses compose.waitUntil.
     */
    @get:Rule(order = 2)
    val users = TestUsers { waitFor(it) }

    /**
     * A fresh state that is not signed in yet.
     */
    private fun newState() = users.restored()

    /**
     * Sets the display name on the server and refreshes the current user, so screens show "Ann"
     * and not an email address.
     */
    private fun signIn(name: String, s: AppState = newState()): AppState = users.signIn("$name@example.com", s).also {
        runBlocking {
            s.api.updateProfile(displayName = name).getOrThrow()
            s.refreshCurrentUser()
        }
    }

    private val AppState.id get() = currentUser.value!!.id
    /**
     * The member user ids as read from the server, not from any screen.
     */
    private fun memberIds(s: AppState, g: Group) = runBlocking { s.api.getMembers(g.id).getOrThrow().members.map { it.userId }.toSet() }

    private fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000, check)
    /**
     * Substring match, so text that shares a node with other text still counts.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = waitFor { shown(text) }
    // Clicks go through the semantics action: a snackbar may lie over the node.
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Only a clickable node with exactly the translated text matches; a second match makes onNode
     * fail.
     */
    private fun click(key: String) = compose.onNode(hasText(I18n.get(key)) and hasClickAction()).tap()
    private fun scrollAndClick(key: String) = compose.onNode(hasText(I18n.get(key)) and hasClickAction()).performScrollTo().tap()
    /**
     * Finds the field by its label text.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(I18n.get(label))).performTextReplacement(text)
    /**
     * Assumes one scrollable container; throws when the node is not found, which the runCatching
     * waits rely on.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    /**
     * Opens the group on its info page for user s.
     */
    private fun openGroup(s: AppState, g: Group) =
        compose.setContent { GroupDetailScreen(s, g, {}, { _, _ -> }, {}, {}, null, openAtInfo = true) }

    private fun addMember(input: String) {
        click("groupDetail.addMemberTitle")
        type("groupDetail.searchNameOrId", input)
        click("common.confirm")
        // The add dialog has closed once no text field is left on screen.
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    /** The menu button of a member's row (only others' rows have one). */
    private fun menuOf(name: String) = hasContentDescription(I18n.get("groupDetail.moreActions")) and hasParent(hasText(name))
    /**
     * The viewer's own row never counts, because it has no menu button.
     */
    private fun listed(name: String) = compose.onAllNodes(menuOf(name)).fetchSemanticsNodes().isNotEmpty()

    private fun memberMenu(name: String, action: String) {
        compose.onNode(menuOf(name)).tap()
        click(action)
    }

    @Test
    fun ownerAddsMembersMakesAnAdminRenamesSetsApprovalKicksAndBansAndTheAdminLogListsIt() {
        val ann = signIn("Ann")
        val bea = signIn("Bea")
        // Cy is signed in so the search can find him by name; Bea is added by id.
        signIn("Cy")
        val group = runBlocking { ann.api.createGroup("Hikers").getOrThrow() }
        openGroup(ann, group)

        click("groupDetail.pageMembers")
        addMember(bea.id.toString())
        waitFor { listed("Bea") }
        addMember("Cy")
        waitFor { listed("Cy") }
        // Adding Bea a second time must show the already-a-member message.
        addMember(bea.id.toString())
        waitShown(I18n.get("groupDetail.memberAlreadyIn"))
        memberMenu("Bea", "groupDetail.setAsAdmin")
        // The row's name and admin label must be in the same node.
        waitFor { compose.onAllNodes(hasText("Bea") and hasText(I18n.get("groupDetail.admin"))).fetchSemanticsNodes().isNotEmpty() }

        click("groupDetail.pageInfo")
        click("groupDetail.editInfo")
        type("groupDetail.groupName", "Hill hikers")
        click("groupDetail.save")
        // Checked on the server, since the screen may update before the change is saved.
        waitFor { runBlocking { ann.api.getGroup(group.id).getOrThrow().name } == "Hill hikers" }

        click("groupDetail.pageManage")
        // The approval switch is found by its text alone, without the click-action filter.
        compose.onNodeWithText(I18n.get("groupDetail.requireJoinApproval")).tap()
        waitFor { runBlocking { ann.api.getGroup(group.id).getOrThrow().requireJoinApproval } }

        click("groupDetail.pageMembers")
        memberMenu("Cy", "groupDetail.kickFromGroup")
        click("common.confirm")
        waitFor { !listed("Cy") }
        memberMenu("Bea", "groupDetail.banAndKick")
        click("common.confirm")
        waitFor { !listed("Bea") }
        // After the kick and the ban only the owner is left.
        assertEquals(setOf(ann.id), memberIds(ann, group))

        click("groupDetail.pageManage")
        scrollTo(I18n.get("groupAudit.title"))
        click("groupAudit.title")
        // The expected admin log lines, in the order the actions were taken; the target name has a
        // leading space and is empty for info and policy changes.
        for ((action, target) in listOf("actionMemberAdded" to " Bea", "actionMemberAdded" to " Cy", "actionMemberRoleUpdated" to " Bea",
            "actionInfoUpdated" to "", "actionPolicyUpdated" to "", "actionMemberRemoved" to " Cy", "actionMemberBanned" to " Bea")) {
            // For example, "Ann " plus the member-added text plus " Bea".
            val line = "Ann " + I18n.get("groupAudit.$action") + target
            // The log loads after the page opens: scroll once its rows are there.
            waitFor { runCatching { scrollTo(line) }.isSuccess }
            waitShown(line)
        }
    }

    @Test
    fun aMemberLeavesAndTheOwnerClearsTheHistoryAndDisbands() {
        val ann = signIn("Ann")
        val bea = signIn("Bea")
        val group = runBlocking { ann.api.createGroup("Choir", memberIds = listOf(bea.id)).getOrThrow() }
        // Changing user swaps the viewer; key(user) rebuilds the screen so nothing of the previous
        // user's screen state carries over.
        var user by mutableStateOf(bea)
        // Counts calls of the screen's back callback.
        var backs = 0
        compose.setContent { key(user) { GroupDetailScreen(user, group, { backs++ }, { _, _ -> }, {}, {}, null, openAtInfo = true) } }
        // The interaction looks the node up again on each use, so it still works after the screen
        // is rebuilt for Ann.
        val more = compose.onNodeWithContentDescription(I18n.get("groupDetail.moreActions"))

        more.tap()
        click("groupMenu.deleteAndExit")
        click("common.confirm")
        // Leaving calls back once.
        waitFor { backs == 1 }
        assertEquals(setOf(ann.id), memberIds(ann, group))

        user = ann
        more.tap()
        click("groupMenu.clearHistory")
        click("common.confirm")
        waitShown(I18n.get("groupMenu.historyCleared"))
        click("groupDetail.disbandGroup")
        click("common.confirm")
        // Disbanding calls back a second time.
        waitFor { backs == 2 }
        // The group no longer exists for its owner.
        assertTrue(runBlocking { ann.api.getGroup(group.id) }.isFailure)
    }

    @Test
    fun aJoinRequestReachesTheOpenManagePageAndIsApproved() {
        val ann = signIn("Ann")
        val cy = signIn("Cy")
        val group = runBlocking {
            ann.api.createGroup("Readers").getOrThrow().also { ann.api.updateGroup(it.id, requireJoinApproval = true).getOrThrow() }
        }
        openGroup(ann, group)
        click("groupDetail.pageManage")
        // With approval required, the request stays pending.
        assertEquals("pending", runBlocking { cy.api.requestJoinGroup(group.id, "let me in").getOrThrow().status })
        // Waits until the request arrives on the manage page that is already open.
        waitFor { runCatching { scrollTo("let me in") }.isSuccess }
        click("groupDetail.approve")
        waitShown(I18n.get("groupDetail.approveSuccess"))
        assertTrue(cy.id in memberIds(ann, group))
    }

    @Test
    fun anInviteLinkOpenedBeforeSignInJoinsTheGroupOnceSignedIn() {
        val ann = signIn("Ann")
        val group = runBlocking { ann.api.createGroup("Cyclists").getOrThrow() }
        openGroup(ann, group)
        click("groupDetail.pageManage")
        scrollTo(I18n.get("groupDetail.newInviteLink"))
        click("groupDetail.newInviteLink")
        waitShown("/join/")
        // The link is the node's text parts joined together.
        val link = compose.onNode(hasText("/join/", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("")

        val cy = newState()
        // Published before Cy signs in; the bridge only takes join links.
        PlatformPushIntentBridge.publishIfJoinIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // The token is the link's last path segment.
        waitFor { cy.pendingJoinToken == link.substringAfterLast("/") }
        signIn("Cy", cy)
        // Signing in must use the saved token to join.
        waitFor { cy.id in memberIds(ann, group) }
    }

    @Test
    fun aChannelIsCreatedSubscribedToAndPublishedTo() {
        val ann = signIn("Ann")
        val bea = signIn("Bea")
        var user by mutableStateOf(ann)
        // key(user) rebuilds the channel screen whenever the viewer changes.
        compose.setContent { key(user) { ChannelScreen(user) {} } }

        compose.onNodeWithContentDescription(I18n.get("channel.create")).performClick()
        type("channel.createDialog.name", "News")
        click("channel.createDialog.create")
        // The success text up to {b}; the channel id follows it.
        val created = I18n.get("channel.createSuccess").replace("{a}", "News").substringBefore("{b}")
        waitShown(created)
        val id = compose.onAllNodesWithText(created, substring = true).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].joinToString("").substringAfter(created).takeWhile(Char::isDigit)

        // Fills in the id, queries the channel and waits for its info to load.
        fun lookUp() {
            type("channel.channelIdLabel", id)
            click("channel.queryChannel")
            waitShown(I18n.get("channel.channelInfoFetched"))
        }
        user = bea
        lookUp()
        // The subscribe button may be off screen, so it is scrolled to first.
        scrollAndClick("channel.subscribe")
        waitShown(I18n.get("channel.subscribed").replace("{n}", "News"))

        user = ann
        lookUp()
        type("channel.messageContent", "hello subscribers")
        scrollAndClick("channel.sendMessage")
        waitShown(I18n.get("channel.publishSuccess").replace("{n}", "News"))
        // The channel's conversation id is read through Bea's API, and her message list must
        // contain the post.
        val convId = runBlocking { bea.api.getChannel(id.toLong()).getOrThrow().convId }
        assertTrue(runBlocking { bea.api.getMessages(convId).getOrThrow().messages.any { it.content == "hello subscribers" } })
    }

    @Test
    fun announcementsAreListed() {
        val ann = signIn("Ann")
        // Posted straight to the server before the screen opens.
        users.server.announce("Maintenance", "Down at noon")
        users.server.announce("Welcome", "Glad you are here", pinned = true)
        compose.setContent { AnnouncementsScreen(ann) {} }
        waitShown("Welcome")
        waitShown("Down at noon")
    }
}
