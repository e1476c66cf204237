package im.hermes.client.crypto

/**
 * Commit kết quả giải mã theo hai bước, lần lượt:
 * 1. [onPlaintextCommitted] — commit plaintext TRƯỚC;
 * 2. Chỉ sau khi bước 1 THÀNH CÔNG mới [E2EEManager.saveSession] với state mới.
 * Bước 1 ném lỗi ⇒ [E2EEManager.saveSession] KHÔNG chạy, exception bubble lên caller. */
internal class DecryptCommit(
    private val manager: E2EEManager,
    private val senderUserId: Long,
    private val senderDeviceId: Long,
    private val onPlaintextCommitted: suspend (ByteArray) -> Unit,
) {
    suspend fun run(result: E2EESession.DecryptResult) {
        onPlaintextCommitted(result.plaintext)
        manager.saveSession(senderUserId, senderDeviceId, result.state)
    }
}
