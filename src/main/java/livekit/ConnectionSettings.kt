/*
 * Holds five boolean settings as an immutable proto3 message and converts them to and from
 * protobuf bytes through the Wire ADAPTER in the companion object. Three non-null fields are
 * written only when true. The two nullable fields are written whenever they are non-null, so an
 * explicit false survives a round trip and stays distinct from an absent value. Tags that decode
 * does not recognize are kept in unknownFields, which equals, hashCode and both encoders carry
 * along.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Every constructor parameter has a default, so ConnectionSettings() is a message with nothing
 * set. The WireField tags 1 to 5 must stay in step with the tag numbers used in encodedSize, both
 * encoders and decode.
 */
class ConnectionSettings(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "autoSubscribe",
        schemaIndex = 0,
    )
    val auto_subscribe: Boolean = false,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "adaptiveStream",
        schemaIndex = 1,
    )
    val adaptive_stream: Boolean = false,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "subscriberAllowPause",
        schemaIndex = 2,
    )
    val subscriber_allow_pause: Boolean? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "disableIceLite",
        schemaIndex = 3,
    )
    val disable_ice_lite: Boolean = false,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "autoSubscribeDataTrack",
        schemaIndex = 4,
    )
    val auto_subscribe_data_track: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectionSettings, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * The HIDDEN level keeps this out of Kotlin callers, and it throws AssertionError on every
     * call, so changed values are made with copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConnectionSettings) return false
        // Two messages with equal known fields but different retained unknown bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (auto_subscribe != other.auto_subscribe) return false
        if (adaptive_stream != other.adaptive_stream) return false
        if (subscriber_allow_pause != other.subscriber_allow_pause) return false
        if (disable_ice_lite != other.disable_ice_lite) return false
        if (auto_subscribe_data_track != other.auto_subscribe_data_track) return false
        return true
    }

    override fun hashCode(): Int {
        // The value is cached in Message's hashCode field, with 0 meaning not yet computed. A
        // message whose hash really is 0 is recomputed on every call but still returns the same
        // value.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + auto_subscribe.hashCode()
            result = result * 37 + adaptive_stream.hashCode()
            // A null field adds 0 while false adds false.hashCode(), so an unset value and an
            // explicit false usually hash apart.
            result = result * 37 + (subscriber_allow_pause?.hashCode() ?: 0)
            result = result * 37 + disable_ice_lite.hashCode()
            result = result * 37 + (auto_subscribe_data_track?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """auto_subscribe=$auto_subscribe"""
        result += """adaptive_stream=$adaptive_stream"""
        // Nullable fields are left out of the text when null; the non-null ones are always
        // printed.
        if (subscriber_allow_pause != null) result += """subscriber_allow_pause=$subscriber_allow_pause"""
        result += """disable_ice_lite=$disable_ice_lite"""
        if (auto_subscribe_data_track != null) result += """auto_subscribe_data_track=$auto_subscribe_data_track"""
        return result.joinToString(prefix = "ConnectionSettings{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this message's value, unknownFields included.
     */
    fun copy(
        auto_subscribe: Boolean = this.auto_subscribe,
        adaptive_stream: Boolean = this.adaptive_stream,
        subscriber_allow_pause: Boolean? = this.subscriber_allow_pause,
        disable_ice_lite: Boolean = this.disable_ice_lite,
        auto_subscribe_data_track: Boolean? = this.auto_subscribe_data_track,
        unknownFields: ByteString = this.unknownFields,
    ): ConnectionSettings = ConnectionSettings(auto_subscribe, adaptive_stream, subscriber_allow_pause, disable_ice_lite, auto_subscribe_data_track, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ConnectionSettings> = object : ProtoAdapter<ConnectionSettings>(
            FieldEncoding.LENGTH_DELIMITED, 
            ConnectionSettings::class, 
            "type.googleapis.com/livekit.ConnectionSettings", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            override fun encodedSize(value: ConnectionSettings): Int {
                // Must equal the byte count that encode(ProtoWriter) writes. With auto_subscribe =
                // true and every other field false or null, the result is 2 plus
                // unknownFields.size: one key byte for tag 1 and one varint byte for true.
                var size = value.unknownFields.size
                if (value.auto_subscribe != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.auto_subscribe)
                if (value.adaptive_stream != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.adaptive_stream)
                // There is no false check here: encodedSizeWithTag counts nothing for null but
                // does count an explicit false, matching the unconditional encode of tags 3 and 5.
                size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.subscriber_allow_pause)
                if (value.disable_ice_lite != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.disable_ice_lite)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.auto_subscribe_data_track)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConnectionSettings) {
                // Fields go out in ascending tag order, followed by the unknown bytes. A false in
                // a non-null field is skipped because decode starts from false anyway.
                if (value.auto_subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.auto_subscribe)
                if (value.adaptive_stream != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.adaptive_stream)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.subscriber_allow_pause)
                if (value.disable_ice_lite != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.disable_ice_lite)
                ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.auto_subscribe_data_track)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ConnectionSettings) {
                // ReverseProtoWriter fills its buffer from the end, so the steps run opposite to
                // encode(ProtoWriter): unknown bytes first, then tags 5 down to 1. This yields the
                // same byte sequence.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.auto_subscribe_data_track)
                if (value.disable_ice_lite != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.disable_ice_lite)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.subscriber_allow_pause)
                if (value.adaptive_stream != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.adaptive_stream)
                if (value.auto_subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.auto_subscribe)
            }

            override fun decode(reader: ProtoReader): ConnectionSettings {
                // These start at the constructor defaults, so a tag missing from the input leaves
                // its default in place.
                var auto_subscribe: Boolean = false
                var adaptive_stream: Boolean = false
                var subscriber_allow_pause: Boolean? = null
                var disable_ice_lite: Boolean = false
                var auto_subscribe_data_track: Boolean? = null
                // forEachTag returns the bytes of every tag passed to readUnknownField. When a
                // known tag appears twice, the later value overwrites the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> auto_subscribe = ProtoAdapter.BOOL.decode(reader)
                        2 -> adaptive_stream = ProtoAdapter.BOOL.decode(reader)
                        3 -> subscriber_allow_pause = ProtoAdapter.BOOL.decode(reader)
                        4 -> disable_ice_lite = ProtoAdapter.BOOL.decode(reader)
                        5 -> auto_subscribe_data_track = ProtoAdapter.BOOL.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ConnectionSettings(
                    auto_subscribe = auto_subscribe,
                    adaptive_stream = adaptive_stream,
                    subscriber_allow_pause = subscriber_allow_pause,
                    disable_ice_lite = disable_ice_lite,
                    auto_subscribe_data_track = auto_subscribe_data_track,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are dropped; every known field is kept as it is.
            override fun redact(value: ConnectionSettings): ConnectionSettings = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
