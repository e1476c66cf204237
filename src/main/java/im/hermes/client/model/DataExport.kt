/*
 * Decoded data export whose sections stay untyped JSON; each field has a default, so missing keys
 * don't fail decoding.
 */
package im.hermes.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class DataExport(
    @SerialName("exported_at") val exportedAt: String = "",
    val user: JsonElement? = null,
    val messages: JsonElement? = null,
    val contacts: JsonElement? = null,
    val groups: JsonElement? = null,
)
