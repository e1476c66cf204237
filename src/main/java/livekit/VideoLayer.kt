/*
 * Represents one video layer as an immutable proto3 message: a quality level, width, height,
 * bitrate, SSRC, signed spatial layer index, rid string and repair SSRC, plus the raw bytes of any
 * fields the decoder did not recognize. The companion ADAPTER converts between instances and
 * protobuf bytes. decode starts every field at its default and overwrites it as tags arrive. Both
 * encode variants and encodedSize skip any field still at its default. equals and hashCode cover
 * every field, including the unknown bytes, and the hash is cached after the first call. The
 * nested Mode enum has its own adapter, and no field here has that type.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Defaults are the proto3 identity values (LOW, 0, empty string), and OMIT_IDENTITY means a field
 * equal to its default is never written. The UINT32 fields are Kotlin Ints, so a wire value above
 * 2147483647 is held as a negative Int.
 */
class VideoLayer(
    @field:WireField(tag = 1, adapter = "livekit.VideoQuality#ADAPTER", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 0)
    val quality: VideoQuality = VideoQuality.LOW,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 1)
    val width: Int = 0,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 2)
    val height: Int = 0,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 3)
    val bitrate: Int = 0,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 4)
    val ssrc: Int = 0,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32", jsonName = "spatialLayer", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 5)
    val spatial_layer: Int = 0,
    @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 6)
    val rid: String = "",
    @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#UINT32", jsonName = "repairSsrc", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 7)
    val repair_ssrc: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<VideoLayer, Nothing>(ADAPTER, unknownFields) {
    /**
     * Wire integers 0 to 3, each tied to one constant through value.
     */
    enum class Mode(
        override val value: Int
    ) : WireEnum {
        MODE_UNUSED(0),

        ONE_SPATIAL_LAYER_PER_STREAM(1),

        MULTIPLE_SPATIAL_LAYERS_PER_STREAM(2),

        ONE_SPATIAL_LAYER_PER_STREAM_INCOMPLETE_RTCP_SR(3);

        companion object {
            /**
             * MODE_UNUSED is passed as the identity value. fromValue returns null for an unlisted
             * number, which the EnumAdapter reports as an EnumConstantNotFoundException instead of
             * returning a constant.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Mode> = object : EnumAdapter<Mode>(
                Mode::class,
                Syntax.PROTO_3,
                MODE_UNUSED
            ) {
                override fun fromValue(value: Int) = Mode.fromValue(value)
            }

            @JvmStatic
            fun fromValue(value: Int): Mode? = when (value) {
                0 -> MODE_UNUSED
                1 -> ONE_SPATIAL_LAYER_PER_STREAM
                2 -> MULTIPLE_SPATIAL_LAYERS_PER_STREAM
                3 -> ONE_SPATIAL_LAYER_PER_STREAM_INCOMPLETE_RTCP_SR
                else -> null
            }
        }
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Kotlin code cannot call this method, and any Java caller gets an AssertionError. Use copy to
     * derive changed instances.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields takes part in the comparison. Two layers with the same known fields but
     * different unrecognized bytes are therefore not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoLayer) return false
        if (unknownFields != other.unknownFields) return false
        if (quality != other.quality) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (bitrate != other.bitrate) return false
        if (ssrc != other.ssrc) return false
        if (spatial_layer != other.spatial_layer) return false
        if (rid != other.rid) return false
        if (repair_ssrc != other.repair_ssrc) return false
        return true
    }

    /**
     * The inherited hashCode field caches the result, with 0 meaning not yet computed. A message
     * whose real hash is 0 is recomputed on every call. unknownFields seeds the value, and each
     * field then folds in as result * 37 + field hash.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + quality.hashCode()
            result = result * 37 + width.hashCode()
            result = result * 37 + height.hashCode()
            result = result * 37 + bitrate.hashCode()
            result = result * 37 + ssrc.hashCode()
            result = result * 37 + spatial_layer.hashCode()
            result = result * 37 + rid.hashCode()
            result = result * 37 + repair_ssrc.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Every field is listed even at its default, e.g. VideoLayer{quality=LOW, width=0, ...}.
     * unknownFields is left out.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "quality=$quality"
        result += "width=$width"
        result += "height=$height"
        result += "bitrate=$bitrate"
        result += "ssrc=$ssrc"
        result += "spatial_layer=$spatial_layer"
        // rid goes through sanitize rather than being inserted as-is.
        result += """rid=${sanitize(rid)}"""
        result += "repair_ssrc=$repair_ssrc"
        return result.joinToString(prefix = "VideoLayer{", separator = ", ", postfix = "}")
    }

    /**
     * Builds a new instance, and any argument not given keeps this instance's value. Passing
     * ByteString.EMPTY for unknownFields is how redact drops the unrecognized bytes.
     */
    fun copy(
        quality: VideoQuality = this.quality,
        width: Int = this.width,
        height: Int = this.height,
        bitrate: Int = this.bitrate,
        ssrc: Int = this.ssrc,
        spatial_layer: Int = this.spatial_layer,
        rid: String = this.rid,
        repair_ssrc: Int = this.repair_ssrc,
        unknownFields: ByteString = this.unknownFields
    ): VideoLayer = VideoLayer(quality, width, height, bitrate, ssrc, spatial_layer, rid,
        repair_ssrc, unknownFields)

    companion object {
        private const val serialVersionUID: Long = 0L

        // LENGTH_DELIMITED is the encoding used when a VideoLayer is nested inside another message
        // as a field. The type URL and the proto file name identify the schema for the library.
        @JvmField
        val ADAPTER: ProtoAdapter<VideoLayer> = object : ProtoAdapter<VideoLayer>(
            FieldEncoding.LENGTH_DELIMITED, 
            VideoLayer::class, 
            "type.googleapis.com/livekit.VideoLayer", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // Must agree byte for byte with encode, so it applies the same default checks. For
            // example, a layer with only width 640 set needs 3 bytes: one tag byte (field 2,
            // varint) plus two varint bytes for 640.
            override fun encodedSize(value: VideoLayer): Int {
                var size = value.unknownFields.size
                if (value.quality != VideoQuality.LOW) size += VideoQuality.ADAPTER.encodedSizeWithTag(1, value.quality)
                if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.width)
                if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.height)
                if (value.bitrate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(4, value.bitrate)
                if (value.ssrc != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.ssrc)
                if (value.spatial_layer != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(6, value.spatial_layer)
                if (value.rid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.rid)
                if (value.repair_ssrc != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(8, value.repair_ssrc)
                return size
            }

            // Writes fields in ascending tag order and appends the unrecognized bytes last. Fields
            // read from a newer schema therefore survive a decode and encode round trip.
            override fun encode(writer: ProtoWriter, value: VideoLayer) {
                if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.quality)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.width)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.height)
                if (value.bitrate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.bitrate)
                if (value.ssrc != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.ssrc)
                if (value.spatial_layer != 0) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.spatial_layer)
                if (value.rid != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.rid)
                if (value.repair_ssrc != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.repair_ssrc)
                writer.writeBytes(value.unknownFields)
            }

            // A ReverseProtoWriter fills its buffer from the end backwards. Issuing the calls in
            // the opposite order yields the same byte layout as the forward encode, with
            // unknownFields still at the end.
            override fun encode(writer: ReverseProtoWriter, value: VideoLayer) {
                writer.writeBytes(value.unknownFields)
                if (value.repair_ssrc != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.repair_ssrc)
                if (value.rid != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.rid)
                if (value.spatial_layer != 0) ProtoAdapter.INT32.encodeWithTag(writer, 6, value.spatial_layer)
                if (value.ssrc != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.ssrc)
                if (value.bitrate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.bitrate)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.height)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.width)
                if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.quality)
            }

            // Locals start at the defaults, so a field absent from the input ends up at its
            // identity value. If a tag repeats, the last occurrence wins.
            override fun decode(reader: ProtoReader): VideoLayer {
                var quality: VideoQuality = VideoQuality.LOW
                var width: Int = 0
                var height: Int = 0
                var bitrate: Int = 0
                var ssrc: Int = 0
                var spatial_layer: Int = 0
                var rid: String = ""
                var repair_ssrc: Int = 0
                // forEachTag walks every field of this message and returns the bytes gathered
                // through addUnknownField and readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An enum number this build does not know is kept as a VARINT unknown
                        // field instead of failing the decode. For example, quality 7 leaves
                        // quality at LOW (or at an earlier decoded value) and is written back out
                        // through unknownFields.
                        1 -> try {
                            quality = VideoQuality.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> width = ProtoAdapter.UINT32.decode(reader)
                        3 -> height = ProtoAdapter.UINT32.decode(reader)
                        4 -> bitrate = ProtoAdapter.UINT32.decode(reader)
                        5 -> ssrc = ProtoAdapter.UINT32.decode(reader)
                        // This is the only signed integer field. A negative spatial_layer is
                        // encoded as a ten-byte varint, as protobuf does for int32.
                        6 -> spatial_layer = ProtoAdapter.INT32.decode(reader)
                        7 -> rid = ProtoAdapter.STRING.decode(reader)
                        8 -> repair_ssrc = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return VideoLayer(
                    quality = quality,
                    width = width,
                    height = height,
                    bitrate = bitrate,
                    ssrc = ssrc,
                    spatial_layer = spatial_layer,
                    rid = rid,
                    repair_ssrc = repair_ssrc,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so every known value stays. Only the unrecognized
            // bytes are cleared.
            override fun redact(value: VideoLayer): VideoLayer = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
