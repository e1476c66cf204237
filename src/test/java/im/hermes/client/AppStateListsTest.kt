/*
 * Robolectric tests of AppState's lists. Each test signs users in through the TestUsers rule,
 * drives the server API and the load methods, then checks the state flows. They cover loading
 * every conversation page and clearing the lists and profile cache on logout. They also cover
 * refusals that surface as transient messages without touching the lists, and the ordering and
 * limits of local message search.
 */
package im.hermes.client

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules under the lists: paging, session ownership, refusals, local search. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AppStateListsTest {
    @get:Rule
    val users = TestUsers(TestUsers::poll)

    private fun user(email: String): AppState = users.signIn(email)

    /**
     * Starts the collector undispatched so it is already waiting on transientMessage before block
     * runs. It returns the first message, or fails with a timeout after 10 seconds if none comes.
     */
    private fun AppState.transientDuring(block: suspend () -> Unit): String = runBlocking {
        val got = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { transientMessage.first() } }
        block()
        got.await()
    }

    @Test
    fun conversationsLoadEveryPageAndTheListsGoWhenTheSessionEnds() {
        val ann = user("ann@example.com")
        val bob = user("bob@example.com")
        runBlocking {
            // 101 groups give 101 conversations, so every page must be loaded for the count to
            // match.
            repeat(101) { ann.api.createGroup("g$it").getOrThrow() }
            ann.api.addContact(bob.currentUser.value!!.id).getOrThrow()
            ann.loadConversations()
            ann.loadContacts()
            ann.loadGroups()
        }
        assertEquals(101, ann.conversations.value.size)
        // The number of distinct ids equals the count, so no conversation was loaded twice.
        assertEquals(101, ann.conversations.value.map { it.id }.toSet().size)
        assertEquals(1, ann.contacts.value.size)
        assertTrue(ann.profileCache.value.containsKey(bob.currentUser.value!!.id))
        // The other user sees the request among the incoming contacts.
        runBlocking { bob.loadContacts() }
        assertEquals(ann.currentUser.value!!.id, bob.incomingContacts.value.single().userId)

        ann.logout()
        // Polled so the check waits until the lists are empty, rather than expecting them empty
        // when logout returns.
        TestUsers.poll { ann.conversations.value.isEmpty() && ann.contacts.value.isEmpty() && ann.groups.value.isEmpty() }
        assertTrue(ann.profileCache.value.isEmpty())
    }

    @Test
    fun refusedUnblockAndDeleteAreShownAndLeaveTheListsAlone() {
        val ann = user("ann@example.com")
        runBlocking {
            ann.api.createGroup("kept").getOrThrow()
            ann.loadConversations()
        }
        val before = ann.conversations.value
        // 424242 matches no blocked user or conversation here, so each call is refused and must
        // show a non-blank message.
        assertTrue(ann.transientDuring { ann.unblockUser(424242) }.isNotBlank())
        assertTrue(ann.transientDuring { ann.deleteConversation(424242) }.isNotBlank())
        // The refusals leave the conversations as they were and the block list empty.
        assertEquals(before, ann.conversations.value)
        assertTrue(ann.blockList.value.isEmpty())
    }

    @Test
    fun localSearchIsCaseBlindNewestFirstAndLimited() {
        val ann = user("ann@example.com")
        fun msg(seq: Long, text: String, at: String) = Message(id = "m$seq", seq = seq, content = text, createdAt = at)
        ann._messages.value = mapOf(
            1L to listOf(msg(1, "Hello there", "2024-01-01T10:00:00Z"), msg(2, "nothing", "2024-01-03T10:00:00Z")),
            2L to listOf(msg(1, "say HELLO", "2024-01-02T10:00:00Z"), msg(2, "hello again", "2024-01-04T10:00:00Z")),
        )
        val hits = runBlocking { ann.searchLocalMessagesGlobal("hello", 2) }
        // "hello" matches three messages case-blind, stamped on days 1, 2 and 4. Newest first
        // gives day 4 ("hello again") and day 2 ("say HELLO"). The limit of 2 drops day 1, and
        // "nothing" never matches.
        assertEquals(listOf(2L to "hello again", 2L to "say HELLO"), hits.map { it.convId to it.message.content })
        // With room for 10, all three matches come back.
        assertEquals(3, runBlocking { ann.searchLocalMessagesGlobal("HeLLo", 10) }.size)
    }
}
