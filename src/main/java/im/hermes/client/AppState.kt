package im.hermes.client

import im.hermes.client.model.GroupSenderKeyEnvelope

private const val ACTIVE_PRESENCE_WINDOW_MS = 90_000L

/**
 * All seven route fields must be equal, so a key from another epoch or distribution is rejected.
 */
internal fun GroupSenderKeyEnvelope.matchesGroupSenderKeyRoute(route: GroupSenderKeyRoute): Boolean =
    conversationId == route.conversationId &&
        senderUserId == route.senderUserId &&
        senderDeviceId == route.senderDeviceId &&
        recipientUserId == route.recipientUserId &&
        recipientDeviceId == route.recipientDeviceId &&
        keyEpoch == route.keyEpoch &&
        distributionId == route.distributionId

/**
 * A blank header id never matches, even when messageKeyId is also blank.
 */
internal fun matchesGroupMessageDistribution(messageKeyId: String, headerDistributionId: String): Boolean =
    headerDistributionId.isNotBlank() && messageKeyId == headerDistributionId

// 群金鑰持久化名稱空間:身分 + 輪替 epoch 全放進版本化 key。
internal fun groupSenderDistributionPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
): String =
    "e2ee_gsk_v2_d_${localUserId}_${localDeviceId}_${conversationId}_$keyEpoch"

internal fun groupSenderKeyPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
    distributionId: String,
): String =
    "e2ee_gsk_v2_s_${localUserId}_${localDeviceId}_${conversationId}_${keyEpoch}_$distributionId"

internal fun groupSenderCounterPref(
    localUserId: Long,
    localDeviceId: Long,
    conversationId: Long,
    keyEpoch: Long,
    distributionId: String,
): String =
    "e2ee_gsk_v2_n_${localUserId}_${localDeviceId}_${conversationId}_${keyEpoch}_$distributionId"

/**
 * Recipient fields come first, then sender fields, so each sender device, epoch and distribution
 * has its own entry.
 */
internal fun groupReceiverKeyPref(route: GroupSenderKeyRoute): String =
    "e2ee_gsk_v2_r_${route.recipientUserId}_${route.recipientDeviceId}_${route.conversationId}_" +
        "${route.senderUserId}_${route.senderDeviceId}_${route.keyEpoch}_${route.distributionId}"

// 批次操作的歸屬守衛:每一步執行前後都以身分(參照相等)比對 capturedOwner,歸屬一變即中止整批。
internal suspend fun <T, R> mapOwnerBoundBatch(
    capturedOwner: Any?,
    items: List<T>,
    currentOwner: () -> Any?,
    operation: suspend (T) -> R,
): List<R> {
    val out = ArrayList<R>(items.size)
    for (item in items) {
        // Checked before each step so no operation starts under a new owner; on throw, results
        // gathered so far are discarded.
        if (currentOwner() !== capturedOwner) throw IllegalStateException("owner changed during batch")
        out.add(operation(item))
        // Checked again after the suspending operation, because ownership can change while it is
        // suspended.
        if (currentOwner() !== capturedOwner) throw IllegalStateException("owner changed during batch")
    }
    return out
}

// 歸屬綁定寫入:currentOwner 仍是 capturedOwner(身分識別非值)才執行 mutation,否則拒收。回傳是否寫入成功。
internal fun commitOwnerBound(capturedOwner: Any, currentOwner: () -> Any?, mutation: () -> Unit): Boolean {
    // The mutation runs only after this check passes; nothing runs on mismatch.
    if (currentOwner() !== capturedOwner) return false
    mutation()
    return true
}

/**
 * Example: prior [3,5], allocated [5,0,7,9], limit 3 gives [3,5,7,9] after filtering, then
 * [5,7,9]. Ids of zero or less are dropped.
 */
internal fun mergeTrackedOpkIds(prior: List<Long>, allocated: List<Long>, limit: Int): List<Long> =
    (prior + allocated)
        .filter { it > 0L }
        .distinct()
        // 保留最新 limit 個,永不超量。
        .takeLast(limit)
