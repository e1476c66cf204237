/*
 * Bundles a batch of metrics as an immutable proto3 livekit.MetricsBatch message: a timestamp
 * pair, a list of strings, and lists of TimeSeriesMetric and EventMetric messages. Its wire-format
 * codec lives in the companion ADAPTER. The constructor stores each list only after passing it
 * through immutableCopyOf, and every other member reads those stored lists. ADAPTER writes scalars
 * only when they differ from their defaults and writes list elements one tagged record at a time.
 * It hands nested messages to TimeSeriesMetric.ADAPTER and EventMetric.ADAPTER and keeps
 * unrecognised tags in unknownFields, so they are written back out on encode.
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
import com.squareup.wire.`internal`.sanitize
import java.time.Instant
import okio.ByteString

/**
 * The three list parameters are plain constructor arguments, not properties; the same-named
 * properties below are built from them, so callers may pass mutable lists. The scalars are
 * OMIT_IDENTITY, so 0L and null are not written.
 */
public class MetricsBatch(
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
    str_data: List<String> = emptyList(),
    time_series: List<TimeSeriesMetric> = emptyList(),
    events: List<EventMetric> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<MetricsBatch, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "strData",
        label = WireField.Label.REPEATED,
        schemaIndex = 2,
    )
    /**
     * The field name is passed to immutableCopyOf along with the list. Only the returned list is
     * stored, and equals, hashCode, toString and the adapter all read this property.
     */
    public val str_data: List<String> = immutableCopyOf("str_data", str_data)

    @field:WireField(
        tag = 4,
        adapter = "livekit.TimeSeriesMetric#ADAPTER",
        jsonName = "timeSeries",
        label = WireField.Label.REPEATED,
        schemaIndex = 3,
    )
    /**
     * Each element is a nested message, encoded and decoded through TimeSeriesMetric.ADAPTER as
     * named in the annotation's adapter string.
     */
    public val time_series: List<TimeSeriesMetric> = immutableCopyOf("time_series", time_series)

    @field:WireField(
        tag = 5,
        adapter = "livekit.EventMetric#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 4,
    )
    /**
     * Tag 5; each element goes through EventMetric.ADAPTER, and unlike the other lists no jsonName
     * is given.
     */
    public val events: List<EventMetric> = immutableCopyOf("events", events)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws and is hidden from Kotlin; callers use copy to change fields.
     */
    public override fun newBuilder(): Nothing =
            throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is MetricsBatch) return false
        if (unknownFields != other.unknownFields) return false
        if (timestamp_ms != other.timestamp_ms) return false
        if (normalized_timestamp != other.normalized_timestamp) return false
        // Lists compare element by element in order, so the same elements in a different order
        // make two batches unequal.
        if (str_data != other.str_data) return false
        if (time_series != other.time_series) return false
        if (events != other.events) return false
        return true
    }

    // Computed once and cached in the inherited field; 0 means not yet computed.
    public override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + timestamp_ms.hashCode()
            result = result * 37 + (normalized_timestamp?.hashCode() ?: 0)
            // Each list hashes its elements in order, matching the order-sensitive comparison in
            // equals.
            result = result * 37 + str_data.hashCode()
            result = result * 37 + time_series.hashCode()
            result = result * 37 + events.hashCode()
            super.hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += "timestamp_ms=$timestamp_ms"
        if (normalized_timestamp != null) result += "normalized_timestamp=$normalized_timestamp"
        // Empty lists are left out entirely. str_data is passed through sanitize before printing,
        // while the message lists print with their own toString. An empty batch prints
        // MetricsBatch{timestamp_ms=0}.
        if (str_data.isNotEmpty()) result += "str_data=${sanitize(str_data)}"
        if (time_series.isNotEmpty()) result += "time_series=$time_series"
        if (events.isNotEmpty()) result += "events=$events"
        return result.joinToString(prefix = "MetricsBatch{", separator = ", ", postfix = "}")
    }

    /**
     * Defaults reuse the stored lists, and any list passed in goes through the constructor and
     * immutableCopyOf again like any other input.
     */
    public fun copy(
        timestamp_ms: Long = this.timestamp_ms,
        normalized_timestamp: Instant? = this.normalized_timestamp,
        str_data: List<String> = this.str_data,
        time_series: List<TimeSeriesMetric> = this.time_series,
        events: List<EventMetric> = this.events,
        unknownFields: ByteString = this.unknownFields,
    ): MetricsBatch = MetricsBatch(timestamp_ms, normalized_timestamp, str_data, time_series,
            events, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<MetricsBatch> = object : ProtoAdapter<MetricsBatch>(
            FieldEncoding.LENGTH_DELIMITED, 
            MetricsBatch::class, 
            "type.googleapis.com/livekit.MetricsBatch", 
            Syntax.PROTO_3, 
            null, 
            "livekit_metrics.proto"
        ) {
            // Applies the same default tests as encode so the size matches the bytes written. The
            // repeated adapters count one tagged record per element, so an empty list adds 0.
            public override fun encodedSize(`value`: MetricsBatch): Int {
                var size = value.unknownFields.size
                if (value.timestamp_ms != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.timestamp_ms)
                if (value.normalized_timestamp != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(2, value.normalized_timestamp)
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.str_data)
                size += TimeSeriesMetric.ADAPTER.asRepeated().encodedSizeWithTag(4, value.time_series)
                size += EventMetric.ADAPTER.asRepeated().encodedSizeWithTag(5, value.events)
                return size
            }

            // Writes the scalars first, then every str_data, time_series and events element in
            // list order, each under its own tag, and finally the preserved unknown bytes.
            public override fun encode(writer: ProtoWriter, `value`: MetricsBatch) {
                if (value.timestamp_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp_ms)
                if (value.normalized_timestamp != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.normalized_timestamp)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.str_data)
                TimeSeriesMetric.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.time_series)
                EventMetric.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so steps run opposite to the
            // forward encode and still yield the same final byte layout.
            public override fun encode(writer: ReverseProtoWriter, `value`: MetricsBatch) {
                writer.writeBytes(value.unknownFields)
                EventMetric.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.events)
                TimeSeriesMetric.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.time_series)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.str_data)
                if (value.normalized_timestamp != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.normalized_timestamp)
                if (value.timestamp_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp_ms)
            }

            // Repeated tags append in arrival order, so interleaved records still land in each
            // list in wire order, and a scalar tag seen twice keeps its last value. The mutable
            // lists are handed to the constructor, which stores them only after immutableCopyOf.
            public override fun decode(reader: ProtoReader): MetricsBatch {
                var timestamp_ms: Long = 0L
                var normalized_timestamp: Instant? = null
                val str_data: MutableList<String> = mutableListOf()
                val time_series: MutableList<TimeSeriesMetric> = mutableListOf()
                val events: MutableList<EventMetric> = mutableListOf()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> timestamp_ms = ProtoAdapter.INT64.decode(reader)
                        2 -> normalized_timestamp = ProtoAdapter.INSTANT.decode(reader)
                        3 -> str_data.add(ProtoAdapter.STRING.decode(reader))
                        4 -> time_series.add(TimeSeriesMetric.ADAPTER.decode(reader))
                        5 -> events.add(EventMetric.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MetricsBatch(
                    timestamp_ms = timestamp_ms,
                    normalized_timestamp = normalized_timestamp,
                    str_data = str_data,
                    time_series = time_series,
                    events = events,
                    unknownFields = unknownFields
                )
            }

            // TimeSeriesMetric and EventMetric elements are redacted one by one through their own
            // adapters, normalized_timestamp goes through INSTANT.redact, and unknown bytes are
            // dropped. timestamp_ms and str_data are kept unchanged.
            public override fun redact(`value`: MetricsBatch): MetricsBatch = value.copy(
                normalized_timestamp = value.normalized_timestamp?.let(ProtoAdapter.INSTANT::redact),
                time_series = value.time_series.redactElements(TimeSeriesMetric.ADAPTER),
                events = value.events.redactElements(EventMetric.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
