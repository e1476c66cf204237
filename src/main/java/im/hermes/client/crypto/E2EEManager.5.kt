package im.hermes.client.crypto

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows part of the class E2EEManager. It covers encrypting a message for a peer device
// under a lock, and reading the last decrypt error. Members used here but declared elsewhere:
//   private suspend fun loadSession(peerUserId: Long, peerDeviceId: Long): E2EESession.RatchetState?
//   suspend fun saveSession(peerUserId: Long, peerDeviceId: Long, state: E2EESession.RatchetState)
//   class DeviceEnvelope
class E2EEManager {

    /**
     * Serializes load, encrypt and save, so concurrent calls never start from the same ratchet
     * state.
     */
    private val mutex = Mutex()
    var lastDecryptError: String? = null
        private set

    suspend fun encryptFor(
        peerUserId: Long,
        peerDeviceId: Long,
        plaintext: ByteArray,
        isCurrent: () -> Boolean = { true },
    ): DeviceEnvelope? = mutex.withLock {
        if (!isCurrent()) return null
        val state = loadSession(peerUserId, peerDeviceId) ?: return null
        val result = E2EESession.encrypt(state, plaintext)
        // Checked again after encrypting, so a caller that stopped being current neither saves the
        // advanced ratchet state nor gets an envelope.
        if (!isCurrent()) return null
        saveSession(peerUserId, peerDeviceId, result.state)
        DeviceEnvelope(
            peerUserId, peerDeviceId,
            state.dhsPub, result.ciphertext,
            result.ratchetHeader,
        )
    }
}
