/*
 * Holds one metric reading as an immutable proto3 message of type livekit.MetricSample: an integer
 * millisecond timestamp, an optional Instant and a float value. The companion ADAPTER converts it
 * to and from the protobuf wire format. encodedSize and both encode paths skip any field that
 * holds its default value. decode rebuilds an instance tag by tag, and redact strips the Instant
 * and the preserved bytes. equals, hashCode, toString and copy all work on the same three fields
 * plus unknownFields, so bytes from unrecognised tags survive a decode-then-encode round trip.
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
import java.time.Instant
import okio.ByteString

/**
 * Instances are immutable, and unknownFields carries the raw bytes of tags this class does not
 * model, handed to Message together with ADAPTER. Every field is OMIT_IDENTITY, so 0L, null and
 * 0.0f count as absent on the wire and decode back to those same defaults.
 */
public class MetricSample(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        jsonName = "timestampMs",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    public val timestamp_ms: Long = 0L,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
        jsonName = "normalizedTimestamp",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    public val normalized_timestamp: Instant? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
        declaredName = "value",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    public val value_: Float = 0.0f,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<MetricSample, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws and is hidden from Kotlin callers, who make changed instances with copy
     * instead.
     */
    public override fun newBuilder(): Nothing =
            throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is MetricSample) return false
        // unknownFields is compared first, so two samples with equal fields but different
        // preserved bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (timestamp_ms != other.timestamp_ms) return false
        if (normalized_timestamp != other.normalized_timestamp) return false
        if (value_ != other.value_) return false
        return true
    }

    // Computed once and cached in the inherited field; 0 means not yet computed.
    public override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + timestamp_ms.hashCode()
            result = result * 37 + (normalized_timestamp?.hashCode() ?: 0)
            result = result * 37 + value_.hashCode()
            super.hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += "timestamp_ms=$timestamp_ms"
        // Only the nullable timestamp is left out when absent, while timestamp_ms and value_ are
        // printed even at zero, e.g. a default sample prints MetricSample{timestamp_ms=0,
        // value_=0.0}.
        if (normalized_timestamp != null) result += "normalized_timestamp=$normalized_timestamp"
        result += "value_=$value_"
        return result.joinToString(prefix = "MetricSample{", separator = ", ", postfix = "}")
    }

    /**
     * Each default keeps the current value, unknownFields included, so copy(value_ = 1.5f) changes
     * only the value.
     */
    public fun copy(
        timestamp_ms: Long = this.timestamp_ms,
        normalized_timestamp: Instant? = this.normalized_timestamp,
        value_: Float = this.value_,
        unknownFields: ByteString = this.unknownFields,
    ): MetricSample = MetricSample(timestamp_ms, normalized_timestamp, value_, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<MetricSample> = object : ProtoAdapter<MetricSample>(
            FieldEncoding.LENGTH_DELIMITED, 
            MetricSample::class, 
            "type.googleapis.com/livekit.MetricSample", 
            Syntax.PROTO_3, 
            null, 
            "livekit_metrics.proto"
        ) {
            // Uses the same default-skipping tests as encode, so the size reported here is exactly
            // the byte count encode writes; the two must be changed together.
            public override fun encodedSize(`value`: MetricSample): Int {
                var size = value.unknownFields.size
                if (value.timestamp_ms != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.timestamp_ms)
                if (value.normalized_timestamp != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(2, value.normalized_timestamp)
                // Calls equals rather than ==, so -0.0f counts as non-default and is written,
                // while 0.0f is omitted.
                if (!value.value_.equals(0.0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.value_)
                return size
            }

            public override fun encode(writer: ProtoWriter, `value`: MetricSample) {
                if (value.timestamp_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp_ms)
                if (value.normalized_timestamp != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.normalized_timestamp)
                if (!value.value_.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.value_)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its output from the end, so steps run last-to-first with
            // unknown bytes first. The finished bytes match the forward encode: tag 1, 2, 3, then
            // unknown fields.
            public override fun encode(writer: ReverseProtoWriter, `value`: MetricSample) {
                writer.writeBytes(value.unknownFields)
                if (!value.value_.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.value_)
                if (value.normalized_timestamp != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.normalized_timestamp)
                if (value.timestamp_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp_ms)
            }

            // Fields missing from the input keep the defaults set here, and if a tag appears twice
            // the later value overwrites the earlier one. Unrecognised tags are consumed by
            // readUnknownField and gathered by forEachTag into the returned unknownFields.
            public override fun decode(reader: ProtoReader): MetricSample {
                var timestamp_ms: Long = 0L
                var normalized_timestamp: Instant? = null
                var value_: Float = 0.0f
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> timestamp_ms = ProtoAdapter.INT64.decode(reader)
                        2 -> normalized_timestamp = ProtoAdapter.INSTANT.decode(reader)
                        3 -> value_ = ProtoAdapter.FLOAT.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MetricSample(
                    timestamp_ms = timestamp_ms,
                    normalized_timestamp = normalized_timestamp,
                    value_ = value_,
                    unknownFields = unknownFields
                )
            }

            // Only normalized_timestamp goes through INSTANT.redact and the preserved unknown
            // bytes are dropped; timestamp_ms and value_ are kept unchanged.
            public override fun redact(`value`: MetricSample): MetricSample = value.copy(
                normalized_timestamp = value.normalized_timestamp?.let(ProtoAdapter.INSTANT::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
