package im.hermes.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Ids that some servers send as numbers and others as strings ("123"). Decodes both (a blank or
 * non-numeric string gives 0) and always encodes a number.
 */
object StringOrNumberLongSerializer : KSerializer<Long> {
    override val descriptor = PrimitiveSerialDescriptor("StringOrNumberLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long {
        if (decoder !is JsonDecoder) return decoder.decodeLong()
        val element = decoder.decodeJsonElement() as? JsonPrimitive ?: return 0L
        return element.longOrNull ?: element.content.trim().toLongOrNull() ?: 0L
    }

    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
}
