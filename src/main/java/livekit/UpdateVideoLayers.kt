/*
 * Defines a message that pairs a track identifier with a list of video layers, plus a companion
 * adapter that sizes, encodes, decodes and redacts it in proto3 form. The class carries
 * @Deprecated at its default warning level, so using it still compiles. Decoding gathers tag 1 and
 * each tag 2 occurrence into locals and keeps any other tag as unknown bytes. Equality and the
 * cached hash include those bytes, and copy yields new instances because every field is read-only.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Sets the video layers of a track.
 */
@Deprecated(
    message = "UpdateVideoLayers is deprecated"
)
class UpdateVideoLayers(
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", jsonName = "trackSid", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 0, tag = 1)
    val track_sid: String = "",
    layers: List<VideoLayer> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateVideoLayers, Nothing>(ADAPTER, unknownFields) {
    /**
     * Repeated message field at tag 2. It holds immutableCopyOf of the constructor argument rather
     * than the caller's list.
     */
    @field:WireField(adapter = "livekit.VideoLayer#ADAPTER", label = WireField.Label.REPEATED, schemaIndex = 1, tag = 2)
    val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin; use copy for changed values.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares retained unknown bytes first, so otherwise identical messages decoded from
     * different extra tags are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateVideoLayers) return false
        if (unknownFields != other.unknownFields) return false
        if (track_sid != other.track_sid) return false
        if (layers != other.layers) return false
        return true
    }

    /**
     * Memoized in the inherited hashCode field, with 0 meaning not yet computed, and each step
     * folds in the next hash by multiplying by 37.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + track_sid.hashCode()
            result = result * 37 + layers.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * track_sid is always printed through sanitize, while layers appear only when non-empty,
     * rendered by each element's own toString.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """track_sid=${sanitize(track_sid)}"""
        if (layers.isNotEmpty()) result += """layers=$layers"""
        return result.joinToString(prefix = "UpdateVideoLayers{", separator = ", ", postfix = "}")
    }

    fun copy(
        track_sid: String = this.track_sid,
        layers: List<VideoLayer> = this.layers,
        unknownFields: ByteString = this.unknownFields
    ): UpdateVideoLayers = UpdateVideoLayers(track_sid, layers, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateVideoLayers> = object :
                ProtoAdapter<UpdateVideoLayers>(
            FieldEncoding.LENGTH_DELIMITED, 
            UpdateVideoLayers::class, 
            "type.googleapis.com/livekit.UpdateVideoLayers", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // Uses the same conditions as both encode overloads: an empty track_sid adds nothing,
            // and each layer adds its own tagged, length-prefixed size.
            override fun encodedSize(value: UpdateVideoLayers): Int {
                var size = value.unknownFields.size
                if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                        value.track_sid)
                size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(2, value.layers)
                return size
            }

            override fun encode(writer: ProtoWriter, value: UpdateVideoLayers) {
                if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.track_sid)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.layers)
                writer.writeBytes(value.unknownFields)
            }

            // Written back to front, so unknown bytes come first and track_sid last, producing the
            // same byte order as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: UpdateVideoLayers) {
                writer.writeBytes(value.unknownFields)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.layers)
                if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.track_sid)
            }

            // Each tag 2 occurrence decodes one VideoLayer and appends it in wire order. If tag 1
            // repeats, the last value wins, and if it is absent track_sid stays empty.
            override fun decode(reader: ProtoReader): UpdateVideoLayers {
                var track_sid: String = ""
                val layers = mutableListOf<VideoLayer>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> track_sid = ProtoAdapter.STRING.decode(reader)
                        2 -> layers.add(VideoLayer.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateVideoLayers(
                    track_sid = track_sid,
                    layers = layers,
                    unknownFields = unknownFields
                )
            }

            // Runs every layer through VideoLayer.ADAPTER's redaction and drops the unknown bytes,
            // while track_sid is kept as is.
            override fun redact(value: UpdateVideoLayers): UpdateVideoLayers = value.copy(
                layers = value.layers.redactElements(VideoLayer.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the Java serialization version of this class at 0.
        private const val serialVersionUID: Long = 0L
    }
}
