/*
 * Defines the protobuf message for video settings, which carries one enum choice for the hardware
 * encoder and keeps any unrecognised wire data in unknownFields. The companion ADAPTER does all
 * encoding, size calculation and decoding, and the class relies on it through the Message base.
 * Instances are immutable and change only through copy. A field holding UNSET is left off the wire
 * entirely, so decoding empty input gives back the default message.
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
import okio.ByteString

class VideoConfiguration(
    @field:WireField(
        tag = 1,
        adapter = "livekit.ClientConfigSetting#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "hardwareEncoder",
        schemaIndex = 0
    )
    val hardware_encoder: ClientConfigSetting = ClientConfigSetting.UNSET,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<VideoConfiguration, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws, so callers must use copy instead, and the hidden deprecation stops Kotlin
     * code from calling it at all.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is VideoConfiguration) return false
        // Preserved unknown bytes count toward equality, so two messages with the same encoder
        // setting but different unknown data are not equal.
        if (unknownFields != other.unknownFields) return false
        return hardware_encoder == other.hardware_encoder
    }

    override fun hashCode(): Int {
        // The cached value 0 means "not yet computed", so a hash that really comes out as 0 is
        // recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + hardware_encoder.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """hardware_encoder=$hardware_encoder"""
        return result.joinToString(prefix = "VideoConfiguration{", separator = ", ", postfix = "}")
    }

    fun copy(hardware_encoder: ClientConfigSetting = this.hardware_encoder, unknownFields:
            ByteString = this.unknownFields): VideoConfiguration = VideoConfiguration(hardware_encoder,
            unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VideoConfiguration> = object : ProtoAdapter<VideoConfiguration>(
            FieldEncoding.LENGTH_DELIMITED, 
            VideoConfiguration::class, 
            "type.googleapis.com/livekit.VideoConfiguration", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            override fun encodedSize(value: VideoConfiguration): Int {
                var size = value.unknownFields.size
                // UNSET is the proto3 default and is omitted, so a default message's size is just
                // the length of its unknown bytes.
                if (value.hardware_encoder != ClientConfigSetting.UNSET) size +=
                        ClientConfigSetting.ADAPTER.encodedSizeWithTag(1, value.hardware_encoder)
                return size
            }

            override fun encode(writer: ProtoWriter, value: VideoConfiguration) {
                if (value.hardware_encoder != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 1, value.hardware_encoder)
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer fills its buffer from the end, so writing unknownFields first still
            // places them after tag 1, the same byte order as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: VideoConfiguration) {
                writer.writeBytes(value.unknownFields)
                if (value.hardware_encoder != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 1,
                        value.hardware_encoder)
            }

            override fun decode(reader: ProtoReader): VideoConfiguration {
                var hardware_encoder: ClientConfigSetting = ClientConfigSetting.UNSET
                // forEachTag returns the bytes gathered by readUnknownField and addUnknownField.
                // If tag 1 appears more than once, the last value read is the one kept.
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    1 -> try {
                        hardware_encoder = ClientConfigSetting.ADAPTER.decode(reader)
                    } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                        reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                    }
                    else -> reader.readUnknownField(tag)
                } }
                return VideoConfiguration(
                    hardware_encoder = hardware_encoder,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are removed, and the encoder setting is kept.
            override fun redact(value: VideoConfiguration): VideoConfiguration = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
