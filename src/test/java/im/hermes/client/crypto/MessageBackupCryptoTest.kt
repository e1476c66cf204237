package im.hermes.client.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessageBackupCryptoTest {
    @Test
    fun backupUnderPinRestoresWithItAndNotWithAWrongPin() {
        val master = MessageBackupCrypto.newMasterKey()
        val (ct, nonce) = MessageBackupCrypto.encryptHistory(master, "history".toByteArray())
        val pinWrap = MessageBackupCrypto.wrapMasterKey(master, "1234")
        val restored = MessageBackupCrypto.unwrapMasterKey(pinWrap, "1234")!!
        assertArrayEquals("history".toByteArray(), MessageBackupCrypto.decryptHistory(restored, ct, nonce))
        assertNull(MessageBackupCrypto.unwrapMasterKey(pinWrap, "1235"))
    }

    @Test
    fun recoveryCodeUnwrapsFromSloppyInput() {
        val master = MessageBackupCrypto.newMasterKey()
        val code = MessageBackupCrypto.newRecoveryCode()
        val wrap = MessageBackupCrypto.wrapWithRecoveryCode(master, code)
        val typed = code.lowercase().replace('-', ' ')
        assertArrayEquals(master, MessageBackupCrypto.unwrapWithRecoveryCode(wrap, typed))
    }
}
