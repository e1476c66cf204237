package im.hermes.client.call

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CallAcceptGuardTest {
    @After
    fun clear() = CallAcceptGuard.clear()

    @Test
    fun acceptingHoldsForItsCallWithinTheWindowOnly() {
        CallAcceptGuard.markAccepting(0, nowMs = 1_000)
        assertFalse(CallAcceptGuard.isAccepting(nowMs = 1_000))
        CallAcceptGuard.markAccepting(9, nowMs = 1_000)
        assertTrue(CallAcceptGuard.isAccepting(9, nowMs = 16_000))
        assertFalse(CallAcceptGuard.isAccepting(8, nowMs = 2_000))
        assertFalse(CallAcceptGuard.isAccepting(nowMs = 16_001))
        assertFalse("clock moved back", CallAcceptGuard.isAccepting(nowMs = 999))
    }
}
