package im.hermes.client.crypto

import im.hermes.client.SessionStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Registry cho [E2EEManager] theo `(userId, deviceId)`.
 *
 * Map các instance được bảo vệ bởi một [Mutex] phạm vi registry. Hai lần gọi
 * [get] đồng thời cho cùng cặp luôn trả cùng instance. */
class E2EEManagerRegistry(private val store: SessionStore) {
    private val mutex = Mutex()
    private val managers = mutableMapOf<Key, E2EEManager>()

    /** Trả [E2EEManager] DÙNG CHUNG cho `(userId, deviceId)`, tạo mới lười lần
     * đầu và giữ dùng lại sau đó.
     *
     * @param userId      Danh tính phía mình.
     * @param deviceId    Device id phía mình. */
    suspend fun get(userId: Long, deviceId: Long): E2EEManager = mutex.withLock {
        managers.getOrPut(Key(userId, deviceId)) { E2EEManager(store, userId, deviceId) }
    }

    private data class Key(val userId: Long, val deviceId: Long)
}
