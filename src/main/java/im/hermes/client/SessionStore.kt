package im.hermes.client

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.core.okio.OkioStorage
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.flow.first
import okio.FileSystem
import okio.Path.Companion.toPath

/**
 * 加密持久化存储：token / 会话状态 / preferences。
 *
 * 存储栈：
 *   - headroom：`androidx.datastore:datastore-preferences`，文件落到 noBackupFilesDir。
 *   - encryption：Android Keystore 生成 AES-256-GCM `SecretKey`，
 *     每个值独立加密（带自己的 IV）后 Base64 写入 DataStore。
 *
 * 安全不变量：
 *   1. DataStore 文件随 noBackupFilesDir 不进备份。
 *   2. 解密失败时（Keystore key 被擦、文件被换）静默当作「无会话」处理，不崩。
 */
class SessionStore {
    /**
     * Built lazily on first use and cached for this instance, even when the result is null because
     * no application context exists. While it is null, every method below does nothing or returns
     * null.
     */
    private val store: DataStore<Preferences>? by lazy { createStore() }

    /**
     * Rebuilds the session from one preferences snapshot. A missing, undecryptable or blank base
     * URL or access token gives null. The refresh token falls back to empty and both ids fall back
     * to 0. Any thrown error also gives null.
     */
    suspend fun load(): SavedSession? {
        val s = store ?: return null
        return try {
            val p = s.data.first()
            // This `return null` inside the elvis exits load itself, not just the lambda.
            val baseUrl = p[KEY_BASE_URL]?.let { decrypt(it) }?.takeIf { it.isNotBlank() } ?: return null
            val access = p[KEY_ACCESS]?.let { decrypt(it) }?.takeIf { it.isNotBlank() } ?: return null
            val refresh = p[KEY_REFRESH]?.let { decrypt(it) }.orEmpty()
            // An id stored as "0" and one that is missing or unreadable both load as 0L, so the
            // two cases cannot be told apart.
            val userId = p[KEY_USER_ID]?.let { decrypt(it) }?.toLongOrNull() ?: 0L
            val deviceId = p[KEY_DEVICE_ID]?.let { decrypt(it) }?.toLongOrNull() ?: 0L
            SavedSession(baseUrl, access, refresh, userId, deviceId)
        } catch (_: Throwable) { null }
    }

    /**
     * All five values are written in one edit transaction, so a reader sees either the whole old
     * set or the whole new one. Failures are swallowed, and the previous contents stay.
     */
    suspend fun save(session: SavedSession) {
        val s = store ?: return
        try {
            s.edit { prefs ->
                prefs[KEY_BASE_URL] = encrypt(session.baseUrl)
                prefs[KEY_ACCESS] = encrypt(session.accessToken)
                // An empty refresh token encrypts to an empty string and decrypts back to empty,
                // which matches load's orEmpty fallback.
                prefs[KEY_REFRESH] = encrypt(session.refreshToken)
                prefs[KEY_USER_ID] = encrypt(session.userId.toString())
                prefs[KEY_DEVICE_ID] = encrypt(session.deviceId.toString())
            }
        } catch (_: Throwable) {}
    }

    /**
     * Removes the tokens and ids but keeps base_url and all pref_ and sec_ entries. After this
     * call, load returns null while loadBaseUrl still returns the saved URL.
     */
    suspend fun clear() {
        val s = store ?: return
        try {
            s.edit { prefs ->
                prefs.remove(KEY_ACCESS)
                prefs.remove(KEY_REFRESH)
                prefs.remove(KEY_USER_ID)
                prefs.remove(KEY_DEVICE_ID)
            }
        } catch (_: Throwable) {}
    }

    /**
     * 仅持久化 base_url。
     */
    suspend fun saveBaseUrl(baseUrl: String) {
        val s = store ?: return
        try {
            s.edit { prefs -> prefs[KEY_BASE_URL] = encrypt(baseUrl) }
        } catch (_: Throwable) {}
    }

    suspend fun loadBaseUrl(): String? {
        val s = store ?: return null
        return try {
            val p = s.data.first()
            p[KEY_BASE_URL]?.let { decrypt(it) }?.takeIf { it.isNotBlank() }
        } catch (_: Throwable) { null }
    }

    /** 通用明文配置项读写，跟 token 同文件，前缀 pref_。 */
    suspend fun savePref(key: String, value: String) {
        val s = store ?: return
        try {
            // Stored as plaintext, unlike the other values this class writes. The pref_ prefix
            // keeps these names apart from the fixed session keys and from sec_ entries.
            s.edit { prefs -> prefs[stringPreferencesKey("pref_$key")] = value }
        } catch (_: Throwable) {}
    }

    suspend fun loadPref(key: String): String? {
        val s = store ?: return null
        return try {
            val p = s.data.first()
            p[stringPreferencesKey("pref_$key")]
        } catch (_: Throwable) { null }
    }

    // ── 加密存储：用于高敏感数据 ──

    /** 加密后保存一条键值，前缀 sec_ 避免和非敏感 pref 冲突。 */
    suspend fun saveSecurePref(key: String, value: String) {
        val s = store ?: return
        try {
            s.edit { prefs ->
                prefs[stringPreferencesKey("sec_$key")] = encrypt(value)
            }
        } catch (_: Throwable) {}
    }

    /** 解密读取一条敏感键值；损坏、缺失或为空返回 null。 */
    suspend fun loadSecurePref(key: String): String? {
        val s = store ?: return null
        return try {
            val p = s.data.first()
            // Empty decrypted text is treated like a missing key, so saving "" reads back the same
            // as removing the key.
            p[stringPreferencesKey("sec_$key")]?.let { decrypt(it) }?.takeIf { it.isNotEmpty() }
        } catch (_: Throwable) { null }
    }

    suspend fun removeSecurePref(key: String) {
        val s = store ?: return
        try {
            s.edit { prefs -> prefs.remove(stringPreferencesKey("sec_$key")) }
        } catch (_: Throwable) {}
    }

    /** 按前缀清除一组加密键值。 */
    suspend fun clearSecureByPrefix(prefix: String) {
        // The sec_ prefix is added here. An empty prefix therefore clears every secure entry,
        // while "chat_" removes only the keys starting with sec_chat_.
        val s = store ?: return
        val fullPrefix = "sec_$prefix"
        try {
            s.edit { prefs ->
                val keysToRemove = prefs.asMap().keys.filter { it.name.startsWith(fullPrefix) }
                keysToRemove.forEach { prefs.remove(it) }
            }
        } catch (_: Throwable) {}
    }

    /**
     * Returns null when the application context is not yet set. The file lives in
     * noBackupFilesDir, so it is left out of backups.
     */
    private fun createStore(): DataStore<Preferences>? {
        val context = HermesApp.appContext ?: return null
        val file = context.noBackupFilesDir.absolutePath.toPath().resolve("session.preferences_pb")
        // DataStore allows one instance per file in a process, so every SessionStore shares it.
        return STORES.getOrPut(file.toString()) { PreferenceDataStoreFactory.create(
            storage = OkioStorage(
                fileSystem = FileSystem.SYSTEM,
                serializer = PreferencesSerializer,
                producePath = { file },
            )
        ) }
    }

    /**
     * The cipher generates a fresh IV on each call, so encrypting the same text twice gives
     * different output. Example: with a 12-byte IV, "hello" becomes 5 ciphertext bytes plus a
     * 16-byte tag. That makes 1+12+21 = 34 bytes in total, or 48 Base64 characters.
     */
    internal fun encrypt(plaintext: String): String {
        // Empty input maps to empty output without using the Keystore, and decrypt maps it back to
        // empty.
        if (plaintext.isEmpty()) return ""
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val iv = cipher.iv
        val ct = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // 格式：[IV 长度 1 字节][IV][密文]
        val combined = ByteArray(1 + iv.size + ct.size).also {
            it[0] = iv.size.toByte()
            System.arraycopy(iv, 0, it, 1, iv.size)
            System.arraycopy(ct, 0, it, 1 + iv.size, ct.size)
        }
        // NO_WRAP keeps the value on one line, and decrypt decodes it with the same flag.
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    internal fun decrypt(b64: String): String? {
        if (b64.isEmpty()) return ""
        return try {
            val combined = Base64.decode(b64, Base64.NO_WRAP)
            // Masking with 0xFF reads the length byte as 0..255 rather than as a signed value.
            val ivLen = combined[0].toInt() and 0xFF
            val iv = combined.copyOfRange(1, 1 + ivLen)
            val ct = combined.copyOfRange(1 + ivLen, combined.size)
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
            // The tag length must match the 128-bit tag that encryption appended. A different key,
            // changed bytes or truncated data make doFinal throw.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
            String(cipher.doFinal(ct), Charsets.UTF_8)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Looks up the key by alias and generates one only when none exists, so every value shares one
     * key that persists between runs. If the key is deleted, a new one is created and older values
     * stop decrypting, so they read as null.
     */
    private fun getOrCreateKey(): SecretKey {
        // The AndroidKeyStore provider must be loaded with a null parameter before getKey works.
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (ks.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }

        val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        // The key is restricted to GCM without padding, matching AES_GCM_TRANSFORMATION, and may
        // only be used to encrypt and decrypt.
        keyGen.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
        )
        return keyGen.generateKey()
    }

    private companion object {
        const val KEY_ALIAS = "website.sparrow.app/session"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * The authentication tag length in bits, used when rebuilding GCMParameterSpec for
         * decryption.
         */
        const val GCM_TAG_BITS = 128

        val KEY_BASE_URL = stringPreferencesKey("base_url")
        val KEY_ACCESS = stringPreferencesKey("access_token")
        val KEY_REFRESH = stringPreferencesKey("refresh_token")
        val KEY_USER_ID = stringPreferencesKey("user_id")
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")

        /**
         * Shared by every SessionStore instance and keyed by file path, so each file gets exactly
         * one DataStore.
         */
        val STORES = java.util.concurrent.ConcurrentHashMap<String, DataStore<Preferences>>()
    }
}
