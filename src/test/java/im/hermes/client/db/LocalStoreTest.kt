package im.hermes.client.db

import androidx.test.ext.junit.runners.AndroidJUnit4
import im.hermes.client.model.Conversation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubkeystore.AndroidKeyStoreProvider

/** The local cache as the app opens it (its database file, rows sealed under the Keystore key). */
@RunWith(AndroidJUnit4::class)
class LocalStoreTest {
    @Before
    fun keystore() = AndroidKeyStoreProvider.install()

    /** A store claimed by [userId] under a fresh runtime token (as AppState does at sign-in). */
    private fun claimed(userId: Long): Pair<LocalStore, Any> {
        val store = LocalStore()
        val token = Any()
        store.activateRuntimeOwnerToken(token)
        runBlocking { store.claimCacheOwnership(userId, token).getOrThrow() }
        return store to token
    }

    @Test
    fun theCacheOutlivesAReopenAndAnotherUserFindsItWiped() {
        val (store, token) = claimed(7)
        store.saveConversations(listOf(Conversation(id = 1, name = "Ann", isPinned = true)), 7, token)
        store.saveDraft(1, "half a thought", 7, token)
        // Writes are queued on the store's writer; a claim runs after them on the same writer.
        runBlocking { store.claimCacheOwnership(7, token).getOrThrow() }

        val reopened = LocalStore()
        assertEquals(7L, reopened.cacheOwnerId())
        assertEquals(listOf("Ann"), reopened.loadConversations().map { it.name })
        assertEquals(mapOf(1L to "half a thought"), reopened.loadAllDrafts())

        val (other, _) = claimed(8)
        assertEquals(emptyList<Conversation>(), other.loadConversations())
        assertEquals(emptyMap<Long, String>(), other.loadAllDrafts())
    }
}
