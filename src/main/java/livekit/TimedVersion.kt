/*
 * Holds a protobuf TimedVersion from livekit_models.proto as an immutable pair: a signed 64-bit
 * unix_micro and a signed 32-bit ticks, plus any unrecognised bytes. The companion ADAPTER sizes,
 * writes and reads the proto3 wire form. It omits either field when that field is 0 and restores 0
 * when the field is absent. Equality, hashing and copy cover both fields and unknownFields, so
 * unknown tags outlive a decode and re-encode.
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

public class TimedVersion(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "unixMicro",
        schemaIndex = 0,
    )
    public val unix_micro: Long = 0L,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    public val ticks: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TimedVersion, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This is hidden from Kotlin and always throws AssertionError. copy is the way to make a
     * changed instance.
     */
    @Suppress("DEPRECATION")
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TimedVersion) return false
        // Instances with the same two values but different unknown bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (unix_micro != other.unix_micro) return false
        if (ticks != other.ticks) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hashCode
        // A value of 0 marks the inherited cache as empty. An instance whose hash works out to 0
        // recomputes it on each call.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + unix_micro.hashCode()
            result = result * 37 + ticks.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Both fields are printed even when they are 0, giving TimedVersion{unix_micro=0, ticks=0}
        // for a default instance.
        result += """unix_micro=$unix_micro"""
        result += """ticks=$ticks"""
        return result.joinToString(prefix = "TimedVersion{", separator = ", ", postfix = "}")
    }

    public fun copy(
        unix_micro: Long = this.unix_micro,
        ticks: Int = this.ticks,
        unknownFields: ByteString = this.unknownFields,
    ): TimedVersion = TimedVersion(unix_micro, ticks, unknownFields)

    public companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        public val ADAPTER: ProtoAdapter<TimedVersion> = object : ProtoAdapter<TimedVersion>(
            FieldEncoding.LENGTH_DELIMITED, 
            TimedVersion::class, 
            "type.googleapis.com/livekit.TimedVersion", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // INT64 and INT32 use plain varints, so a negative value is sign-extended to 10 bytes.
            // ticks = -1 costs 1 tag byte plus 10 value bytes, which is 11 bytes, while ticks = 5
            // costs 2 bytes.
            override fun encodedSize(value: TimedVersion): Int {
                var size = value.unknownFields.size
                if (value.unix_micro != 0L) size +=
                        ProtoAdapter.INT64.encodedSizeWithTag(1, value.unix_micro)
                if (value.ticks != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.ticks)
                return size
            }

            override fun encode(writer: ProtoWriter, value: TimedVersion) {
                if (value.unix_micro != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1,
                        value.unix_micro)
                if (value.ticks != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.ticks)
                writer.writeBytes(value.unknownFields)
            }

            // Fields are written back to front so the finished bytes read tag 1, then tag 2, then
            // the unknown bytes, the same as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: TimedVersion) {
                writer.writeBytes(value.unknownFields)
                if (value.ticks != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.ticks)
                if (value.unix_micro != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1,
                        value.unix_micro)
            }

            override fun decode(reader: ProtoReader): TimedVersion {
                var unix_micro: Long = 0L
                var ticks: Int = 0
                // A repeated tag overwrites the earlier value. Any other tag is kept in the
                // returned unknown bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> unix_micro = ProtoAdapter.INT64.decode(reader)
                        2 -> ticks = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TimedVersion(
                    unix_micro = unix_micro,
                    ticks = ticks,
                    unknownFields = unknownFields
                )
            }

            // Both known fields are kept. Only unknownFields is cleared, since those bytes cannot
            // be told apart field by field.
            override fun redact(value: TimedVersion): TimedVersion = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
