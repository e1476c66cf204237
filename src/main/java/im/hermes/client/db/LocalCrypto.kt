package im.hermes.client.db

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import im.hermes.client.HermesApp
import im.hermes.client.SessionStore

/** Encrypts what LocalStore writes; decrypt throws on a blob it can't open, and LocalStore skips that row. */
interface LocalCrypto {
    fun encrypt(plain: String): String
    fun decrypt(blob: String): String
}

/** AES-GCM under the device's Keystore key, as SessionStore keeps its values. */
fun createLocalCrypto(): LocalCrypto = object : LocalCrypto {
    private val keys = SessionStore()
    override fun encrypt(plain: String): String = keys.encrypt(plain)
    override fun decrypt(blob: String): String = keys.decrypt(blob) ?: error("undecryptable cache row")
}

fun createDatabaseDriver(): SqlDriver = AndroidSqliteDriver(SparrowDb.Schema, HermesApp.appContext!!, "sparrow.db")
