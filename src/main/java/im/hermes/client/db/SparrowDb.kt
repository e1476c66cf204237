package im.hermes.client.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import im.hermes.client.db.composeApp.newInstance
import im.hermes.client.db.composeApp.schema

/** The local cache database (SQLDelight's shape: its queries, its schema and a factory over a driver). */
interface SparrowDb : Transacter {
    val sparrowQueries: SparrowQueries

    companion object {
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = SparrowDb::class.schema

        operator fun invoke(driver: SqlDriver): SparrowDb = SparrowDb::class.newInstance(driver)
    }
}
