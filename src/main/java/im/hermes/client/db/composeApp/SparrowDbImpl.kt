/*
 * Creates the SQLite tables for the client's local store and exposes their queries through
 * SparrowDb over a single SqlDriver. The constructor gives the same driver to the transaction base
 * and to SparrowQueries, so queries and transactions use one connection. Schema.create must run on
 * an empty database before any query; it builds six tables and one index. Most rows keep their
 * payload as a serialized JSON string under an integer or text key.
 */
package im.hermes.client.db.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import im.hermes.client.db.SparrowDb
import im.hermes.client.db.SparrowQueries

@Suppress("UNCHECKED_CAST")
internal class SparrowDbImpl(driver: SqlDriver) : TransacterImpl(driver), SparrowDb {
  /**
   * Built from the same driver as the transacter, so these queries can run inside transactions
   * started on this object.
   */
  override val sparrowQueries: SparrowQueries = SparrowQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Drivers compare this with the stored version to choose between create and migrate.
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Same-format ISO-8601 strings in lastMsgAt compare as text in time order, so ORDER BY on
      // the column sorts by time.
      driver.execute(null, """
          |CREATE TABLE ConversationEntity (
          |    id          INTEGER NOT NULL PRIMARY KEY,
          |    isPinned    INTEGER NOT NULL DEFAULT 0,  -- 0/1,排序用
          |    lastMsgAt   TEXT    NOT NULL DEFAULT '', -- ISO-8601,排序用(字典序=時間序)
          |    json        TEXT    NOT NULL            -- 序列化的 Conversation
          |)
          """.trimMargin(), 0)
      // The composite key allows one row per seq within a conversation, so reusing a (convId, seq)
      // pair conflicts.
      driver.execute(null, """
          |CREATE TABLE MessageEntity (
          |    convId     INTEGER NOT NULL,
          |    seq        INTEGER NOT NULL,
          |    createdAt  TEXT    NOT NULL DEFAULT '',
          |    json       TEXT    NOT NULL,
          |    PRIMARY KEY (convId, seq)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE ContactEntity (
          |    contactId INTEGER NOT NULL PRIMARY KEY,
          |    json      TEXT    NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE OutboxEntity (
          |    localId INTEGER NOT NULL PRIMARY KEY,
          |    convId  INTEGER NOT NULL,
          |    json    TEXT    NOT NULL  -- 序列化的 OutboxMessage(含 status)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE MetaEntity (
          |    key   TEXT NOT NULL PRIMARY KEY,
          |    value TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE DraftEntity (
          |    convId  INTEGER NOT NULL PRIMARY KEY,
          |    content TEXT    NOT NULL  -- 加密後的草稿文字(走 LocalCrypto,跟訊息內容同等保護)
          |)
          """.trimMargin(), 0)
      driver.execute(null, "CREATE INDEX message_conv_seq ON MessageEntity(convId, seq)", 0)
      return QueryResult.Unit
    }

    // Runs no statements and invokes no callbacks, whatever versions are passed.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
