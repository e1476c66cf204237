/*
 * Gives callers the schema and a new database from the SparrowDb class reference, for example
 * SparrowDb::class.newInstance(driver).
 */
package im.hermes.client.db.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import im.hermes.client.db.SparrowDb
import kotlin.reflect.KClass

internal val KClass<SparrowDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = SparrowDbImpl.Schema

internal fun KClass<SparrowDb>.newInstance(driver: SqlDriver): SparrowDb =
    SparrowDbImpl(driver)
