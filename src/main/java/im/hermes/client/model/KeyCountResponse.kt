/*
 * Decodes one_time_key_count into count, which is 0 when the field is absent.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KeyCountResponse(
    @SerialName("one_time_key_count")
    val count: Int = 0,
)
