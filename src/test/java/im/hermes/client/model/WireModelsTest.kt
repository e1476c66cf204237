/*
 * Checks how wire models are decoded. Id fields accept either numbers or numeric strings, and an
 * empty or non-numeric string becomes 0. Encoding writes the ids back as numbers. A message's
 * envelope list decodes into E2EEEnvelope values.
 */
package im.hermes.client.model

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class WireModelsTest {
    /**
     * Extra keys in the payloads are skipped instead of failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun groupKeyIdsDecodeFromNumbersAndStrings() {
        val r = json.decodeFromString<GroupKeyRecipient>("""{"user_id":"42","device_id":7}""")
        assertEquals(42L, r.userId)
        assertEquals(7L, r.deviceId)
        val blank = json.decodeFromString<GroupKeyRecipient>("""{"user_id":"","device_id":"x"}""")
        assertEquals(0L, blank.userId)
        assertEquals(0L, blank.deviceId)
        // Encoding uses the default Json, and the ids written earlier as strings come out as JSON
        // numbers.
        assertEquals("""{"user_id":42,"device_id":7}""", Json.encodeToString(GroupKeyRecipient.serializer(), r))
    }

    @Test
    fun messageCarriesItsEnvelopes() {
        val m = json.decodeFromString<Message>(
            """{"id":"m1","e2ee":true,"envelopes":[{"user_id":2,"device_id":3,"key_id":"k","ciphertext":"c","ratchet_header":"h"}]}"""
        )
        assertEquals(E2EEEnvelope(2, 3, "k", "c", "h"), m.envelopes.single())
    }
}
