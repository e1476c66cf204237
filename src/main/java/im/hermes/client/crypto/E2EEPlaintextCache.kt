package im.hermes.client.crypto

/**
 * Quy ước sentinel trong row cache cho tin không giải mã được. Sentinel bắt đầu
 * bằng [UNREADABLE_PREFIX] và mang `@<epoch>` lúc ghi; sentinel hết hiệu lực khi
 * epoch hiện tại vượt epoch đó. */
object E2EEPlaintextCache {
    /** Prefix đánh dấu sentinel, bắt đầu bằng một ký tự NULL. */
    const val UNREADABLE_PREFIX = "\u0000__E2EE_UNREADABLE__"

    /** Sentinel cho row không giải mã được, kèm epoch lúc ghi. */
    fun sentinel(epoch: Long): String = "$UNREADABLE_PREFIX@$epoch"

    fun isSentinel(cached: String): Boolean = cached.startsWith(UNREADABLE_PREFIX)

    /** Epoch BÊN TRONG sentinel (parse được `@<long>` sau prefix, không thì 0). */
    fun sentinelEpoch(cached: String): Long =
        cached.substringAfter('@', "").toLongOrNull() ?: 0L

    /** Sentinel còn HIỆU LỰC khi epoch của chính nó >= epoch hiện TẠI. */
    fun sentinelStillValid(cached: String, currentEpoch: Long): Boolean =
        sentinelEpoch(cached) >= currentEpoch
}
