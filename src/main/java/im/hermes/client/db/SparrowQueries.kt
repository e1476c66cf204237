/*
 * Provides typed read and write access to six tables: conversations, messages, contacts, outbox,
 * metadata and drafts. Most tables hold a JSON string per row. Each read returns a Query that the
 * driver runs on demand. Such a Query registers listeners on its table, so it can re-run when that
 * table changes. Each write runs one statement through the shared driver and then calls
 * notifyQueries with the affected table name, so listening Queries learn of the change. The same
 * numeric identifier is passed to a statement and to its notification.
 */
package im.hermes.client.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl supplies notifyQueries and transaction support; every statement here goes through
 * the one driver passed in.
 */
class SparrowQueries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  /**
   * Pinned rows come first, because isPinned DESC puts 1 before 0. Within each group, lastMsgAt
   * sorts descending; upsertConversation stores it as a string.
   */
  public fun selectAllConversations(): Query<String> = Query(409_650_222, arrayOf("ConversationEntity"),
      driver, "Sparrow.sq", "selectAllConversations",
      "SELECT json FROM ConversationEntity\nORDER BY isPinned DESC, lastMsgAt DESC") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * `value` is bound as the LIMIT, so this returns at most that many messages of the conversation,
   * highest seq first.
   */
  public fun selectMessagesTail(convId: Long, `value`: Long): Query<String> =
      SelectMessagesTailQuery(convId, `value`) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Unlike selectMessagesTail, there is no LIMIT here, so every message of the conversation comes
   * back, highest seq first.
   */
  public fun selectAllMessagesForConv(convId: Long): Query<String> = SelectAllMessagesForConvQuery(convId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Paging query, where seq is an exclusive upper bound and `value` is the limit. For example,
   * convId 5, seq 100 and value 20 return up to 20 rows with seq 99 downward; passing the lowest
   * seq of that page fetches the next older page.
   */
  public fun selectMessagesBefore(
    convId: Long,
    seq: Long,
    `value`: Long,
  ): Query<String> = SelectMessagesBeforeQuery(convId, seq, `value`) { cursor ->
    cursor.getString(0)!!
  }

  public fun selectAllContacts(): Query<String> = Query(76_635_573, arrayOf("ContactEntity"),
      driver, "Sparrow.sq", "selectAllContacts", "SELECT json FROM ContactEntity") { cursor ->
    cursor.getString(0)!!
  }

  public fun selectAllOutbox(): Query<String> = Query(1_958_269_343, arrayOf("OutboxEntity"),
      driver, "Sparrow.sq", "selectAllOutbox", "SELECT json FROM OutboxEntity") { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Maps the value column for the given key.
   */
  public fun selectMeta(key: String): Query<String> = SelectMetaQuery(key) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Mapper form that hands each row's convId and content to the caller's function, so it can build
   * any type.
   */
  public fun <T : Any> selectAllDrafts(mapper: (convId: Long, content: String) -> T): Query<T> =
      Query(1_640_016_084, arrayOf("DraftEntity"), driver, "Sparrow.sq", "selectAllDrafts",
      "SELECT convId, content FROM DraftEntity") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Default mapping that builds a DraftEntity from each row.
   */
  public fun selectAllDrafts(): Query<DraftEntity> = selectAllDrafts { convId, content ->
    DraftEntity(
      convId,
      content
    )
  }

  /**
   * INSERT OR REPLACE deletes any existing row that conflicts on a unique key before inserting, so
   * repeated calls update rather than fail. id may be null because bindLong accepts a nullable
   * value.
   */
  public fun upsertConversation(
    id: Long?,
    isPinned: Long,
    lastMsgAt: String,
    json: String,
  ): QueryResult<Long> {
    // The returned QueryResult carries the row count the driver reports for the statement.
    val result = driver.execute(-127_086_667,
        """
        |INSERT OR REPLACE INTO ConversationEntity(id, isPinned, lastMsgAt, json)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, id)
          bindLong(1, isPinned)
          bindString(2, lastMsgAt)
          bindString(3, json)
        }
    // Runs after the statement so that listeners re-query data that already includes the write;
    // inside a transaction TransacterImpl holds the notification until the transaction completes.
    notifyQueries(-127_086_667) { emit ->
      emit("ConversationEntity")
    }
    return result
  }

  public fun deleteAllConversations(): QueryResult<Long> {
    // Removes every conversation row. It still notifies listeners even when the table was already
    // empty and the count is 0.
    val result = driver.execute(-1_974_413_603, """DELETE FROM ConversationEntity""", 0)
    notifyQueries(-1_974_413_603) { emit ->
      emit("ConversationEntity")
    }
    return result
  }

  public fun upsertMessage(
    convId: Long,
    seq: Long,
    createdAt: String,
    json: String,
  ): QueryResult<Long> {
    // Same replace rule as upsertConversation. Only MessageEntity listeners are notified, so
    // conversation lists do not re-run from this call.
    val result = driver.execute(1_738_102_165,
        """
        |INSERT OR REPLACE INTO MessageEntity(convId, seq, createdAt, json)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindLong(0, convId)
          bindLong(1, seq)
          bindString(2, createdAt)
          bindString(3, json)
        }
    notifyQueries(1_738_102_165) { emit ->
      emit("MessageEntity")
    }
    return result
  }

  /**
   * Matches on both convId and seq, so it removes at most the rows with that exact pair; a missing
   * pair gives a count of 0.
   */
  public fun deleteMessage(convId: Long, seq: Long): QueryResult<Long> {
    val result = driver.execute(1_012_540_825,
        """DELETE FROM MessageEntity WHERE convId = ? AND seq = ?""", 2) {
          bindLong(0, convId)
          bindLong(1, seq)
        }
    notifyQueries(1_012_540_825) { emit ->
      emit("MessageEntity")
    }
    return result
  }

  /**
   * Clears one conversation's messages only. Its ConversationEntity, DraftEntity and OutboxEntity
   * rows stay untouched.
   */
  public fun deleteMessagesForConversation(convId: Long): QueryResult<Long> {
    val result = driver.execute(1_290_276_498,
        """DELETE FROM MessageEntity WHERE convId = ?""", 1) {
          bindLong(0, convId)
        }
    notifyQueries(1_290_276_498) { emit ->
      emit("MessageEntity")
    }
    return result
  }

  public fun deleteAllMessages(): QueryResult<Long> {
    val result = driver.execute(-1_271_940_449, """DELETE FROM MessageEntity""", 0)
    notifyQueries(-1_271_940_449) { emit ->
      emit("MessageEntity")
    }
    return result
  }

  /**
   * contactId may be null and is bound as is; a row conflicting on a unique key is replaced.
   */
  public fun upsertContact(contactId: Long?, json: String): QueryResult<Long> {
    val result = driver.execute(1_734_703_534,
        """
        |INSERT OR REPLACE INTO ContactEntity(contactId, json)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindLong(0, contactId)
          bindString(1, json)
        }
    notifyQueries(1_734_703_534) { emit ->
      emit("ContactEntity")
    }
    return result
  }

  public fun deleteAllContacts(): QueryResult<Long> {
    val result = driver.execute(-1_377_298_010, """DELETE FROM ContactEntity""", 0)
    notifyQueries(-1_377_298_010) { emit ->
      emit("ContactEntity")
    }
    return result
  }

  /**
   * Queues or replaces an outbox row; selectAllOutbox reads these back as JSON.
   */
  public fun upsertOutbox(
    localId: Long?,
    convId: Long,
    json: String,
  ): QueryResult<Long> {
    val result = driver.execute(-426_072_977,
        """
        |INSERT OR REPLACE INTO OutboxEntity(localId, convId, json)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(0, localId)
          bindLong(1, convId)
          bindString(2, json)
        }
    notifyQueries(-426_072_977) { emit ->
      emit("OutboxEntity")
    }
    return result
  }

  /**
   * Removes one outbox row by localId; the count is 0 if no row matched.
   */
  public fun deleteOutbox(localId: Long): QueryResult<Long> {
    val result = driver.execute(104_711_147, """DELETE FROM OutboxEntity WHERE localId = ?""", 1) {
          bindLong(0, localId)
        }
    notifyQueries(104_711_147) { emit ->
      emit("OutboxEntity")
    }
    return result
  }

  public fun deleteAllOutbox(): QueryResult<Long> {
    val result = driver.execute(-1_010_838_064, """DELETE FROM OutboxEntity""", 0)
    notifyQueries(-1_010_838_064) { emit ->
      emit("OutboxEntity")
    }
    return result
  }

  /**
   * value_ is written to the column named value, which selectMeta reads back by key.
   */
  public fun upsertMeta(key: String, value_: String): QueryResult<Long> {
    val result = driver.execute(-885_433_545,
        """
        |INSERT OR REPLACE INTO MetaEntity(key, value)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindString(0, key)
          bindString(1, value_)
        }
    notifyQueries(-885_433_545) { emit ->
      emit("MetaEntity")
    }
    return result
  }

  public fun deleteAllMeta(): QueryResult<Long> {
    val result = driver.execute(-854_757_160, """DELETE FROM MetaEntity""", 0)
    notifyQueries(-854_757_160) { emit ->
      emit("MetaEntity")
    }
    return result
  }

  /**
   * One draft row per conflicting key; calling again replaces the stored content.
   */
  public fun upsertDraft(convId: Long?, content: String): QueryResult<Long> {
    val result = driver.execute(-1_686_578_513,
        """
        |INSERT OR REPLACE INTO DraftEntity(convId, content)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          bindLong(0, convId)
          bindString(1, content)
        }
    notifyQueries(-1_686_578_513) { emit ->
      emit("DraftEntity")
    }
    return result
  }

  /**
   * Removes the draft for one conversation; this leaves its messages and outbox rows in place.
   */
  public fun deleteDraft(convId: Long): QueryResult<Long> {
    val result = driver.execute(2_071_321_523, """DELETE FROM DraftEntity WHERE convId = ?""", 1) {
          bindLong(0, convId)
        }
    notifyQueries(2_071_321_523) { emit ->
      emit("DraftEntity")
    }
    return result
  }

  public fun deleteAllDrafts(): QueryResult<Long> {
    val result = driver.execute(-1_329_091_323, """DELETE FROM DraftEntity""", 0)
    notifyQueries(-1_329_091_323) { emit ->
      emit("DraftEntity")
    }
    return result
  }

  /**
   * Inner class so it can use the outer driver. It listens on the whole MessageEntity table, so a
   * write to any conversation's messages makes it re-run.
   */
  private inner class SelectAllMessagesForConvQuery<out T : Any>(
    public val convId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("MessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MessageEntity", listener = listener)
    }

    /**
     * convId is bound on each run, so a re-run triggered by a listener queries the same
     * conversation.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-763_462_385,
        """
        |SELECT json FROM MessageEntity
        |WHERE convId = ?
        |ORDER BY seq DESC
        """.trimMargin(), mapper, 1) {
      bindLong(0, convId)
    }

    override fun toString(): String = "Sparrow.sq:selectAllMessagesForConv"
  }

  private inner class SelectMessagesBeforeQuery<out T : Any>(
    public val convId: Long,
    public val seq: Long,
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("MessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MessageEntity", listener = listener)
    }

    /**
     * Three parameters, bound in order: convId, then seq for the exclusive bound, then `value` for
     * the LIMIT.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_058_479_190,
        """
        |SELECT json FROM MessageEntity
        |WHERE convId = ? AND seq < ?
        |ORDER BY seq DESC
        |LIMIT ?
        """.trimMargin(), mapper, 3) {
      bindLong(0, convId)
      bindLong(1, seq)
      bindLong(2, `value`)
    }

    override fun toString(): String = "Sparrow.sq:selectMessagesBefore"
  }

  private inner class SelectMessagesTailQuery<out T : Any>(
    public val convId: Long,
    public val `value`: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("MessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MessageEntity", listener = listener)
    }

    /**
     * Same as selectMessagesBefore but without a seq bound, so it returns the newest `value`
     * messages.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(424_011_579,
        """
        |SELECT json FROM MessageEntity
        |WHERE convId = ?
        |ORDER BY seq DESC
        |LIMIT ?
        """.trimMargin(), mapper, 2) {
      bindLong(0, convId)
      bindLong(1, `value`)
    }

    override fun toString(): String = "Sparrow.sq:selectMessagesTail"
  }

  /**
   * Listens only on MetaEntity, so writes to other tables do not re-run it.
   */
  private inner class SelectMetaQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("MetaEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("MetaEntity", listener = listener)
    }

    /**
     * A missing key yields no rows rather than an exception from this query.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_829_451_644,
        """SELECT value FROM MetaEntity WHERE key = ?""", mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "Sparrow.sq:selectMeta"
  }
}
