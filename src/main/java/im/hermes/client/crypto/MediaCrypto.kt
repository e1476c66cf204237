package im.hermes.client.crypto

import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Крипто для медиа в E2EE-чатах.
 *
 * Шифруем файл (или превью-картинку) ключом/nonce, генерируемыми на лету и
 * **упакованными внутрь обычного E2EE-сообщения** ([MediaKeyPackage]).
 *
 * Используем [E2EECrypto] (AES-GCM).
 */
object MediaCrypto {

    /**
     * Unknown keys are ignored so packages with extra fields still parse, and defaults are always
     * written.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Тело зашифрованного медиа + ключ для обратной расшифровки. */
    class Encrypted(val ciphertext: ByteArray, val encKey: ByteArray, val nonce: ByteArray)

    @Serializable
    data class MediaKeyPackage(
        /** Ключ объекта в object storage (зашифрованного). */
        val storageKey: String,
        /** AES-ключ + nonce (base64). */
        val encKey: String,
        val nonce: String,
        /** MIME исходного файла (после расшифровки). */
        val mime: String = "",
        val fileName: String = "",
        val size: Long = 0,
        /** Размеры изображения. */
        val width: Int = 0,
        val height: Int = 0,
        /** Длительность (голосовые/видео). */
        val duration: Int = 0,
        /** Подпись к файлу (текст сообщения). */
        val caption: String = "",
        /** Превью (opt; тоже E2EE): storageKey + ключ. Пусто если нет. */
        val thumbStorageKey: String = "",
        val thumbEncKey: String = "",
        val thumbNonce: String = "",
    )

    /** Шифрует файл новым случайным ключом; возвращает шифртекст и ключи. */
    fun encryptFile(plaintext: ByteArray): Encrypted {
        /**
         * Each file gets a fresh 32-byte key, so pairing it with a random 12-byte nonce never
         * repeats a key and nonce pair.
         */
        val key = E2EECrypto.randomBytes(32)
        val nonce = E2EECrypto.randomBytes(12)
        /**
         * The associated data is empty here and must stay empty in decryptFile, or the tag check
         * fails.
         */
        return Encrypted(E2EECrypto.aesGcmEncrypt(key, nonce, plaintext, ByteArray(0)), key, nonce)
    }

    /** Расшифровывает файл по [encKeyB64]/[nonceB64] из упакованных в сообщение base64. */
    fun decryptFile(ciphertext: ByteArray, encKeyB64: String, nonceB64: String): ByteArray? =
        runCatching {
            // Bad base64, a wrong key or a tag mismatch all return null, so callers cannot tell
            // these cases apart.
            E2EECrypto.aesGcmDecrypt(
                encKeyB64.decodeBase64Bytes(), nonceB64.decodeBase64Bytes(),
                ciphertext, ByteArray(0),
            )
        }.getOrNull()

    /** Сериализует упаковку для шифрования как тело сообщения. */
    fun packToPlaintext(pkg: MediaKeyPackage): ByteArray =
        json.encodeToString(MediaKeyPackage.serializer(), pkg).encodeToByteArray()

    /** Разворачивает расшифрованное тело обратно в [MediaKeyPackage]. */
    fun unpackFromPlaintext(plaintext: ByteArray): MediaKeyPackage? = runCatching {
        // A package missing storageKey, encKey or nonce fails to decode and yields null.
        json.decodeFromString(MediaKeyPackage.serializer(), plaintext.decodeToString())
    }.getOrNull()

    fun keyToB64(key: ByteArray): String = key.encodeBase64()
    fun nonceToB64(nonce: ByteArray): String = nonce.encodeBase64()
}
