package im.hermes.client.db

import app.cash.sqldelight.db.SqlDriver
import im.hermes.client.AppState
import im.hermes.client.model.Contact
import im.hermes.client.model.Conversation
import im.hermes.client.model.Message
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Local cache backed by SQLDelight. Each entity is stored ENCRYPTED (LocalCrypto) as a JSON blob keyed for reads:
 *  - conversation → row(id, pinned, lastMsgAt, blob)
 *  - message      → row(convId, seq, createdAt, blob)
 *  - contact      → row(contactId, blob)
 *  - outbox       → row(localId, convId, blob)
 *
 * All writes run on a dedicated write dispatcher (serialized — no concurrent multi-writer) and missing/corrupt rows are
 * skipped on read. User-triggered saves are bound to the owning account and runtime token, so a stale caller cannot
 * write after the owner changed.
 */
class LocalStore(
    driver: SqlDriver = createDatabaseDriver(),
    private val crypto: LocalCrypto = createLocalCrypto(),
) {
    private val db = SparrowDb(driver)
    private val q: SparrowQueries = db.sparrowQueries
    /**
     * ignoreUnknownKeys lets blobs carrying fields the current models lack still decode instead of
     * being dropped as corrupt.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // Single-threaded dispatcher: serializes writes and owner-checked reads off the main thread.
    private val writeDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)
    private val writeScope = CoroutineScope(SupervisorJob() + writeDispatcher)

    private var claimedOwnerToken: Any? = null

    @Volatile
    private var runtimeOwnerToken: Any? = null

    private fun <T> encodeBlob(serializer: KSerializer<T>, value: T): String = crypto.encrypt(json.encodeToString(serializer, value))

    /** Fire-and-forget write, serialized off-main; failures are ignored. */
    private fun write(block: () -> Unit) {
        // Ownership is checked when the block runs, not when it is queued, so a save queued before
        // an owner change is dropped. Exceptions are swallowed, and SupervisorJob keeps one
        // failure from cancelling later writes.
        writeScope.launch { runCatching { block() } }
    }

    fun activateRuntimeOwnerToken(ownerToken: Any) {
        runtimeOwnerToken = ownerToken
    }

    /**
     * A missing or non-numeric owner marker never matches. A null ownerToken skips the token
     * check, so only the persisted user id is compared.
     */
    private fun isOwnedBy(
        userId: Long,
        ownerToken: Any?,
    ): Boolean = q.selectMeta(OWNER_KEY).executeAsOneOrNull()?.toLongOrNull() == userId && (ownerToken == null || runtimeOwnerToken === ownerToken)

    // ---- Conversations -------------------------------------------------------

    fun loadConversations(): List<Conversation> = runCatching { q.selectAllConversations().executeAsList().mapNotNull { decode(it, Conversation.serializer()) } }.getOrElse { emptyList() }

    fun saveConversations(
        list: List<Conversation>,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        db.transaction {
            // Full snapshot replace in one transaction: an empty list clears the table, and
            // readers never see a half-written set.
            q.deleteAllConversations()
            list.forEach { conv ->
                q.upsertConversation(
                    conv.id,
                    if (conv.isPinned) 1L else 0L,
                    conv.lastMsgAt,
                    encodeBlob(Conversation.serializer(), conv),
                )
            }
        }
    }

    // ---- Messages ------------------------------------------------------------

    /** Newest `limit` messages for a conversation, returned in ascending seq order. */
    fun loadMessagesTail(
        convId: Long,
        limit: Int,
    ): List<Message> =
        runCatching {
            // Sorting here gives ascending seq whatever order the query returns rows in.
            q
                .selectMessagesTail(convId, limit.toLong())
                .executeAsList()
                .mapNotNull { decode(it, Message.serializer()) }
                .sortedBy { it.seq }
        }.getOrElse { emptyList() }

    fun loadAllMessages(convId: Long): List<Message> =
        runCatching {
            q
                .selectAllMessagesForConv(convId)
                .executeAsList()
                .mapNotNull { decode(it, Message.serializer()) }
                .sortedBy { it.seq }
        }.getOrElse { emptyList() }

    suspend fun loadAllMessagesOwned(
        convId: Long,
        ownerUserId: Long,
        ownerToken: Any?,
    ): List<Message> =
        withContext(writeDispatcher) {
            // Running on writeDispatcher keeps queued writes from interleaving with the read. The
            // second check drops the result if the runtime token changed during the read.
            if (!isOwnedBy(ownerUserId, ownerToken)) return@withContext emptyList()
            loadAllMessages(convId).takeIf { isOwnedBy(ownerUserId, ownerToken) }.orEmpty()
        }

    /** Up to `limit` messages older than `beforeSeq`, ascending — for scrolling back. */
    fun loadMessagesBefore(
        convId: Long,
        beforeSeq: Long,
        limit: Int,
    ): List<Message> =
        runCatching {
            q
                .selectMessagesBefore(convId, beforeSeq, limit.toLong())
                .executeAsList()
                .mapNotNull { decode(it, Message.serializer()) }
                .sortedBy { it.seq }
        }.getOrElse { emptyList() }

    suspend fun loadMessagesTailOwned(
        convId: Long,
        limit: Int,
        ownerUserId: Long,
        ownerToken: Any?,
    ): List<Message> =
        withContext(writeDispatcher) {
            if (!isOwnedBy(ownerUserId, ownerToken)) return@withContext emptyList()
            loadMessagesTail(convId, limit).takeIf { isOwnedBy(ownerUserId, ownerToken) }.orEmpty()
        }

    suspend fun loadMessagesBeforeOwned(
        convId: Long,
        beforeSeq: Long,
        limit: Int,
        ownerUserId: Long,
        ownerToken: Any?,
    ): List<Message> =
        withContext(writeDispatcher) {
            if (!isOwnedBy(ownerUserId, ownerToken)) return@withContext emptyList()
            loadMessagesBefore(convId, beforeSeq, limit).takeIf { isOwnedBy(ownerUserId, ownerToken) }.orEmpty()
        }

    /** Upsert every confirmed (seq > 0) message for a conversation. Existing rows are patched in place. */
    fun saveMessages(
        convId: Long,
        list: List<Message>,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        // seq <= 0 messages are skipped, so a list of only those still opens an empty transaction.
        if (list.isEmpty()) return@write
        db.transaction {
            list.forEach { m ->
                if (m.seq > 0L) {
                    q.upsertMessage(convId, m.seq, m.createdAt, encodeBlob(Message.serializer(), m))
                }
            }
        }
    }

    fun deleteMessage(
        convId: Long,
        seq: Long,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        q.deleteMessage(convId, seq)
    }

    fun clearMessages(
        convId: Long,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        q.deleteMessagesForConversation(convId)
    }

    // ---- Contacts ------------------------------------------------------------

    fun loadContacts(): List<Contact> = runCatching { q.selectAllContacts().executeAsList().mapNotNull { decode(it, Contact.serializer()) } }.getOrElse { emptyList() }

    fun saveContacts(
        list: List<Contact>,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        db.transaction {
            q.deleteAllContacts()
            list.forEach { q.upsertContact(it.contactId, encodeBlob(Contact.serializer(), it)) }
        }
    }

    // ---- Outbox (offline send queue) -----------------------------------------

    fun loadOutbox(): List<AppState.OutboxMessage> = runCatching { q.selectAllOutbox().executeAsList().mapNotNull { decode(it, AppState.OutboxMessage.serializer()) } }.getOrElse { emptyList() }

    fun saveOutboxItem(
        item: AppState.OutboxMessage,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        q.upsertOutbox(item.localId, item.convId, encodeBlob(AppState.OutboxMessage.serializer(), item))
    }

    fun deleteOutboxItem(
        localId: Long,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        q.deleteOutbox(localId)
    }

    // ---- Cache ownership ------------------------------------------------------

    fun cacheOwnerId(): Long? = runCatching { q.selectMeta(OWNER_KEY).executeAsOneOrNull()?.toLongOrNull() }.getOrNull()

    /**
     * Not owner-gated and fire-and-forget: the marker changes only when the queued write runs.
     */
    fun setCacheOwnerId(userId: Long) = write { q.upsertMeta(OWNER_KEY, userId.toString()) }

    /**
     * Establish the cache owner. Only the currently activated runtime token may claim. If the persisted cache belongs
     * to another user, has no owner marker, or was claimed by a different token, WIPE it before stamping the new owner.
     * Returns the previously persisted owner id.
     */
    suspend fun claimCacheOwnership(
        userId: Long,
        ownerToken: Any?,
    ): Result<Long?> =
        withContext(writeDispatcher) {
            runCatching {
                // The runtime token is volatile and can be replaced from another thread at any
                // moment, so it is re-checked around every step. A failed check throws, which
                // rolls back the transaction and returns a failed Result.
                check(runtimeOwnerToken === ownerToken) { "stale cache ownership claim" }
                val previous = q.selectMeta(OWNER_KEY).executeAsOneOrNull()?.toLongOrNull()
                db.transaction {
                    check(runtimeOwnerToken === ownerToken) { "stale cache ownership claim" }
                    // A same-user cache is kept only if this token claimed it or no token has
                    // claimed since the store was created. A different token claiming for the same
                    // user still wipes it.
                    val sameOwner = previous == userId && (claimedOwnerToken === ownerToken || claimedOwnerToken == null)
                    if (!sameOwner) {
                        q.deleteAllMessages()
                        q.deleteAllConversations()
                        q.deleteAllContacts()
                        q.deleteAllOutbox()
                        q.deleteAllMeta()
                        q.deleteAllDrafts()
                    }
                    // Checked again after the wipe so a token change during the deletes rolls them
                    // back too.
                    check(runtimeOwnerToken === ownerToken) { "stale cache ownership claim" }
                    q.upsertMeta(OWNER_KEY, userId.toString())
                    check(runtimeOwnerToken === ownerToken) { "stale cache ownership claim" }
                }
                // Set only after the commit; it is read and written only on writeDispatcher, so it
                // needs no @Volatile.
                claimedOwnerToken = ownerToken
                // The transaction is already committed here, so a token change at this point still
                // returns failure but leaves the new owner stamped.
                check(runtimeOwnerToken === ownerToken) { "stale cache ownership claim" }
                previous
            }
        }

    // ---- Drafts (encrypted — draft text is plaintext user content) ------------

    fun loadAllDrafts(): Map<Long, String> =
        runCatching {
            q
                .selectAllDrafts()
                .executeAsList()
                .mapNotNull { row -> runCatching { crypto.decrypt(row.content) }.getOrNull()?.let { row.convId to it } }
                .toMap()
        }.getOrElse { emptyMap() }

    fun saveDraft(
        convId: Long,
        content: String,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        // A blank draft is stored as no draft, so loadAllDrafts never returns blank entries.
        if (content.isBlank()) {
            q.deleteDraft(convId)
        } else {
            q.upsertDraft(convId, crypto.encrypt(content))
        }
    }

    fun deleteDraft(
        convId: Long,
        ownerUserId: Long,
        ownerToken: Any,
    ) = write {
        if (!isOwnedBy(ownerUserId, ownerToken)) return@write
        q.deleteDraft(convId)
    }

    // ---- Whole-cache ops -----------------------------------------------------

    /** Unconditional full wipe of every cached table, including the outbox, drafts and owner marker. */
    fun clearAll() = write {
        db.transaction {
            q.deleteAllMessages()
            q.deleteAllConversations()
            q.deleteAllContacts()
            q.deleteAllOutbox()
            q.deleteAllMeta()
            q.deleteAllDrafts()
        }
    }

    /**
     * Full wipe, performed only while [ownerToken] is the activated runtime token. Returns whether the token is
     * still the activated one after the wipe; false if it was not or the wipe failed.
     */
    suspend fun clearAllIfOwnerToken(ownerToken: Any?): Boolean =
        withContext(writeDispatcher) {
            // Checked before runCatching as well, so a stale token returns false without opening a
            // transaction.
            if (runtimeOwnerToken !== ownerToken) return@withContext false
            runCatching {
                db.transaction {
                    check(runtimeOwnerToken === ownerToken) { "stale cache clear" }
                    q.deleteAllMessages()
                    q.deleteAllConversations()
                    q.deleteAllContacts()
                    q.deleteAllOutbox()
                    q.deleteAllMeta()
                    q.deleteAllDrafts()
                    // A failed check inside the transaction rolls back the wipe, and getOrDefault
                    // turns it into false.
                    check(runtimeOwnerToken === ownerToken) { "stale cache clear" }
                }
                // The owner marker is gone after the wipe, so owner-gated saves fail until
                // claimCacheOwnership stamps a new owner.
                claimedOwnerToken = ownerToken
                runtimeOwnerToken === ownerToken
            }.getOrDefault(false)
        }

    /** Wipe message cache and conversation/contact snapshots, keeping outbox, drafts and the owner marker. */
    fun clearMessageCache() = write {
        db.transaction {
            q.deleteAllMessages()
            q.deleteAllConversations()
            q.deleteAllContacts()
        }
    }

    /**
     * Owner-gated variant of [clearMessageCache]; the outbox is preserved. Refuses to clear for a stale owner or token
     * and returns whether the caller still owns the cache afterwards.
     */
    suspend fun clearMessageCacheOwned(
        ownerUserId: Long,
        ownerToken: Any?,
    ): Boolean =
        withContext(writeDispatcher) {
            if (!isOwnedBy(ownerUserId, ownerToken)) return@withContext false
            runCatching {
                db.transaction {
                    // Owner-gated like the saves: the marker and token are re-checked inside the
                    // transaction so a concurrent change rolls the wipe back.
                    check(isOwnedBy(ownerUserId, ownerToken)) { "stale cache clear" }
                    q.deleteAllMessages()
                    q.deleteAllConversations()
                    q.deleteAllContacts()
                    check(isOwnedBy(ownerUserId, ownerToken)) { "stale cache clear" }
                }
                isOwnedBy(ownerUserId, ownerToken)
            }.getOrDefault(false)
        }

    // ---- Decode helper -------------------------------------------------------

    private fun <T> decode(
        raw: String,
        serializer: KSerializer<T>,
    ): T? = runCatching { json.decodeFromString(serializer, crypto.decrypt(raw)) }.getOrNull()

    private val OWNER_KEY = "cache_owner_user_id"
}
