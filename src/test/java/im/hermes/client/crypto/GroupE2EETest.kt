package im.hermes.client.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GroupE2EETest {
    @Test
    fun senderKeyReachesAMemberWhoDecryptsTheGroupMessage() {
        val senderKey = GroupE2EE.newSenderKey()
        val memberSpk = E2EECrypto.generateX25519()
        val env = GroupE2EE.sealSenderKey(senderKey, memberSpk.publicKey, conversationId = 5, keyEpoch = 2)
        val opened = GroupE2EE.openSenderKey(env.ciphertext, env.ratchetHeader, memberSpk.privateKey, 5, 2)!!
        val msg = GroupE2EE.encryptMessage(senderKey, "hi all".toByteArray(), 2, 0, "dist-1")
        assertArrayEquals("hi all".toByteArray(), GroupE2EE.decryptMessage(opened, msg.ciphertext, msg.header))

        // The envelope is bound to (conversation, epoch); another key cannot read the message.
        assertNull(GroupE2EE.openSenderKey(env.ciphertext, env.ratchetHeader, memberSpk.privateKey, 5, 3))
        assertNull(GroupE2EE.decryptMessage(GroupE2EE.newSenderKey(), msg.ciphertext, msg.header))
    }

    @Test
    fun staticSchemeOpensOnlyForListedRecipients() {
        val bob = StaticE2EE.newUserKeyPair()
        val carol = StaticE2EE.newUserKeyPair()
        val sealed = StaticE2EE.encrypt("yo".toByteArray(), mapOf(2L to bob.publicKey, 3L to carol.publicKey), 9)
        assertArrayEquals("yo".toByteArray(), StaticE2EE.decrypt(sealed, 3, carol.privateKey, 9))
        assertNull(StaticE2EE.decrypt(sealed, 2, carol.privateKey, 9))
        assertNull(StaticE2EE.decrypt(sealed, 2, bob.privateKey, 10))
    }
}
