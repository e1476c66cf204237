/*
 * Holds one protobuf message from livekit_metrics.proto as an immutable Kotlin value: four
 * unsigned 32-bit scalars, a repeated list of MetricSample messages, and any unrecognised bytes.
 * The companion ADAPTER is the codec for it. encodedSize and both encode variants turn an instance
 * into proto3 wire bytes and skip scalars equal to 0, while decode walks the tags to rebuild an
 * instance. equals, hashCode and copy all include unknownFields, so bytes from unknown tags
 * survive a decode and re-encode, and they make two instances with the same known fields differ.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

public class TimeSeriesMetric(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    public val label: Int = 0,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantIdentity",
        schemaIndex = 1,
    )
    public val participant_identity: Int = 0,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "trackSid",
        schemaIndex = 2,
    )
    public val track_sid: Int = 0,
    samples: List<MetricSample> = emptyList(),
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    public val rid: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TimeSeriesMetric, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 4,
        adapter = "livekit.MetricSample#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 3,
    )
    /**
     * Each element is written as its own tag-4 length-delimited record through
     * MetricSample.ADAPTER. An empty list writes no bytes and is left out of toString.
     */
    public val samples: List<MetricSample> = immutableCopyOf("samples", samples)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This is hidden from Kotlin callers and always throws AssertionError. Use copy to derive a
     * changed instance.
     */
    @Suppress("DEPRECATION")
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TimeSeriesMetric) return false
        // Unknown bytes are compared too, so a message decoded with extra tags is not equal to one
        // built with the same known fields.
        if (unknownFields != other.unknownFields) return false
        if (label != other.label) return false
        if (participant_identity != other.participant_identity) return false
        if (track_sid != other.track_sid) return false
        if (samples != other.samples) return false
        if (rid != other.rid) return false
        return true
    }

    override fun hashCode(): Int {
        // The cached value lives in the inherited hashCode field, where 0 means not yet computed.
        // A result that happens to be 0 is computed again on each call and gives the same value
        // each time.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + label.hashCode()
            result = result * 37 + participant_identity.hashCode()
            result = result * 37 + track_sid.hashCode()
            result = result * 37 + samples.hashCode()
            result = result * 37 + rid.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Scalars are printed even when they are 0, so a default instance prints
        // TimeSeriesMetric{label=0, participant_identity=0, track_sid=0, rid=0}.
        result += """label=$label"""
        result += """participant_identity=$participant_identity"""
        result += """track_sid=$track_sid"""
        if (samples.isNotEmpty()) result += """samples=$samples"""
        result += """rid=$rid"""
        return result.joinToString(prefix = "TimeSeriesMetric{", separator = ", ", postfix = "}")
    }

    /**
     * Arguments that are left out keep this instance's values, unknownFields included. redact
     * relies on this to change only samples and the unknown bytes.
     */
    public fun copy(
        label: Int = this.label,
        participant_identity: Int = this.participant_identity,
        track_sid: Int = this.track_sid,
        samples: List<MetricSample> = this.samples,
        rid: Int = this.rid,
        unknownFields: ByteString = this.unknownFields,
    ): TimeSeriesMetric = TimeSeriesMetric(label, participant_identity, track_sid, samples,
        rid, unknownFields)

    public companion object {
        private const val serialVersionUID: Long = 0L

        // LENGTH_DELIMITED is used because a message nested in another is written as a
        // length-prefixed block of bytes. The type URL and the proto file name identify the
        // schema.
        @JvmField
        public val ADAPTER: ProtoAdapter<TimeSeriesMetric> = object :
            ProtoAdapter<TimeSeriesMetric>(
            FieldEncoding.LENGTH_DELIMITED, 
            TimeSeriesMetric::class, 
            "type.googleapis.com/livekit.TimeSeriesMetric", 
            Syntax.PROTO_3, 
            null, 
            "livekit_metrics.proto"
        ) {
            // The result must equal the number of bytes encode writes, because Wire uses it to
            // size length prefixes. For example, label = 1 costs one tag byte plus one varint
            // byte, which is 2 bytes. label = 300 needs a two-byte varint, which is 3 bytes. A
            // scalar equal to 0 adds nothing.
            override fun encodedSize(value: TimeSeriesMetric): Int {
                var size = value.unknownFields.size
                if (value.label != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.label)
                if (value.participant_identity != 0) size +=
                        ProtoAdapter.UINT32.encodedSizeWithTag(2, value.participant_identity)
                if (value.track_sid != 0) size +=
                        ProtoAdapter.UINT32.encodedSizeWithTag(3, value.track_sid)
                size += MetricSample.ADAPTER.asRepeated().encodedSizeWithTag(4, value.samples)
                if (value.rid != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.rid)
                return size
            }

            override fun encode(writer: ProtoWriter, value: TimeSeriesMetric) {
                if (value.label != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.label)
                if (value.participant_identity != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2,
                        value.participant_identity)
                if (value.track_sid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3,
                        value.track_sid)
                MetricSample.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.samples)
                if (value.rid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.rid)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter builds its output from the end backwards, so fields are written
            // in the opposite order to the forward encode. Both produce tags 1 to 5 followed by
            // the unknown bytes.
            override fun encode(writer: ReverseProtoWriter, value: TimeSeriesMetric) {
                writer.writeBytes(value.unknownFields)
                if (value.rid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.rid)
                MetricSample.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.samples)
                if (value.track_sid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3,
                        value.track_sid)
                if (value.participant_identity != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2,
                        value.participant_identity)
                if (value.label != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.label)
            }

            // Fields missing from the input stay at their 0 defaults, which matches encoders that
            // omit 0. forEachTag returns the raw bytes of every tag sent to readUnknownField.
            override fun decode(reader: ProtoReader): TimeSeriesMetric {
                var label: Int = 0
                var participant_identity: Int = 0
                var track_sid: Int = 0
                val samples = mutableListOf<MetricSample>()
                var rid: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a scalar tag appears more than once, the last value read wins.
                        // Samples instead append in wire order.
                        1 -> label = ProtoAdapter.UINT32.decode(reader)
                        2 -> participant_identity = ProtoAdapter.UINT32.decode(reader)
                        3 -> track_sid = ProtoAdapter.UINT32.decode(reader)
                        4 -> samples.add(MetricSample.ADAPTER.decode(reader))
                        5 -> rid = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TimeSeriesMetric(
                    label = label,
                    participant_identity = participant_identity,
                    track_sid = track_sid,
                    samples = samples,
                    rid = rid,
                    unknownFields = unknownFields
                )
            }

            // Scalars are kept as they are. Each sample is redacted through its own adapter, and
            // unknown bytes are dropped because their fields cannot be told apart.
            override fun redact(value: TimeSeriesMetric): TimeSeriesMetric = value.copy(
                samples = value.samples.redactElements(MetricSample.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
