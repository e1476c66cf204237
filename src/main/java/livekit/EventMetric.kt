/*
 * Holds one event metric record and converts it to and from the protobuf wire format with the Wire
 * library. The class stores nine fields plus the bytes of any tags it does not recognise. Its
 * equals, hashCode, toString and copy all cover those same fields. The companion ADAPTER does the
 * byte work: encodedSize and both encode methods skip the same fields, decode rebuilds an instance
 * tag by tag, and redact returns a copy with the timestamps passed through the Instant adapter's
 * redact and the unknown bytes dropped.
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
import com.squareup.wire.internal.sanitize
import java.time.Instant
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Instances are immutable, so a changed value needs copy. Fields marked OMIT_IDENTITY are left out
 * of the encoding when they hold their default (0, 0L or an empty string), so a reader cannot tell
 * a sent zero from an absent field. end_timestamp_ms and normalized_end_timestamp lack that mark;
 * they are nullable and are written whenever non-null, even when the value is 0. UINT32 fields
 * live in a signed Int, so a wire value of 3000000000 reads back as -1294967296.
 */
class EventMetric(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val label: Int = 0,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "participantIdentity",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val participant_identity: Int = 0,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "trackSid",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  val track_sid: Int = 0,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    jsonName = "startTimestampMs",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val start_timestamp_ms: Long = 0L,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    jsonName = "endTimestampMs",
    schemaIndex = 4,
  )
  val end_timestamp_ms: Long? = null,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "normalizedStartTimestamp",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 5,
  )
  val normalized_start_timestamp: Instant? = null,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "normalizedEndTimestamp",
    schemaIndex = 6,
  )
  val normalized_end_timestamp: Instant? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 7,
  )
  val metadata: String = "",
  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 8,
  )
  val rid: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EventMetric, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws. The annotation hides it from Kotlin callers, who use copy instead.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Two instances with identical fields still differ if their unknown bytes differ, for example
  // one decoded from input with an extra tag and one built directly.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EventMetric) return false
    if (unknownFields != other.unknownFields) return false
    if (label != other.label) return false
    if (participant_identity != other.participant_identity) return false
    if (track_sid != other.track_sid) return false
    if (start_timestamp_ms != other.start_timestamp_ms) return false
    if (end_timestamp_ms != other.end_timestamp_ms) return false
    if (normalized_start_timestamp != other.normalized_start_timestamp) return false
    if (normalized_end_timestamp != other.normalized_end_timestamp) return false
    if (metadata != other.metadata) return false
    if (rid != other.rid) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and 0 means not yet computed. A message
    // whose hash truly comes out as 0 is therefore recomputed on every call. Caching holds only
    // because every field is an immutable val.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + label.hashCode()
      result = result * 37 + participant_identity.hashCode()
      result = result * 37 + track_sid.hashCode()
      result = result * 37 + start_timestamp_ms.hashCode()
      // A null adds 0, the same as 0L.hashCode(), so a null end_timestamp_ms and a 0L one hash
      // alike while equals still tells them apart.
      result = result * 37 + (end_timestamp_ms?.hashCode() ?: 0)
      result = result * 37 + (normalized_start_timestamp?.hashCode() ?: 0)
      result = result * 37 + (normalized_end_timestamp?.hashCode() ?: 0)
      result = result * 37 + metadata.hashCode()
      result = result * 37 + rid.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Nullable fields that are null are left out of the text entirely, while the non-null fields
    // are always listed, even at zero.
    val result = mutableListOf<String>()
    result += """label=$label"""
    result += """participant_identity=$participant_identity"""
    result += """track_sid=$track_sid"""
    result += """start_timestamp_ms=$start_timestamp_ms"""
    end_timestamp_ms?.let { result += """end_timestamp_ms=$it""" }
    normalized_start_timestamp?.let { result += """normalized_start_timestamp=$it""" }
    normalized_end_timestamp?.let { result += """normalized_end_timestamp=$it""" }
    // metadata goes through Wire's sanitize helper instead of being printed raw.
    result += """metadata=${sanitize(metadata)}"""
    result += """rid=$rid"""
    return result.joinToString(prefix = "EventMetric{", separator = ", ", postfix = "}")
  }

  // Every argument defaults to the current value, including unknownFields, so a copy keeps
  // unrecognised bytes unless ByteString.EMPTY is passed.
  fun copy(
    label: Int = this.label,
    participant_identity: Int = this.participant_identity,
    track_sid: Int = this.track_sid,
    start_timestamp_ms: Long = this.start_timestamp_ms,
    end_timestamp_ms: Long? = this.end_timestamp_ms,
    normalized_start_timestamp: Instant? = this.normalized_start_timestamp,
    normalized_end_timestamp: Instant? = this.normalized_end_timestamp,
    metadata: String = this.metadata,
    rid: Int = this.rid,
    unknownFields: ByteString = this.unknownFields,
  ): EventMetric = EventMetric(label, participant_identity, track_sid, start_timestamp_ms,
      end_timestamp_ms, normalized_start_timestamp, normalized_end_timestamp, metadata, rid,
      unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    // @JvmField exposes ADAPTER to Java as a plain static field. The same adapter is handed to the
    // Message constructor above, so encoding an instance runs through it.
    @JvmField
    val ADAPTER: ProtoAdapter<EventMetric> = object : ProtoAdapter<EventMetric>(
      FieldEncoding.LENGTH_DELIMITED,
      EventMetric::class,
      "type.googleapis.com/livekit.EventMetric",
      Syntax.PROTO_3,
      null,
      "livekit_metrics.proto"
    ) {
      // Must count exactly the fields that encode writes, because callers rely on this size to lay
      // out the encoded bytes.
      override fun encodedSize(`value`: EventMetric): Int {
        var size = value.unknownFields.size
        if (value.label != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.label)
        if (value.participant_identity != 0) size +=
            ProtoAdapter.UINT32.encodedSizeWithTag(2, value.participant_identity)
        if (value.track_sid != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.track_sid)
        if (value.start_timestamp_ms != 0L) size +=
            ProtoAdapter.INT64.encodedSizeWithTag(4, value.start_timestamp_ms)
        // There is no zero check here: encodedSizeWithTag adds nothing for null, so field 5 costs
        // bytes whenever it is non-null, including 0L.
        size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.end_timestamp_ms)
        // This field is nullable yet marked OMIT_IDENTITY, so an explicit null check guards it.
        if (value.normalized_start_timestamp != null) size +=
            ProtoAdapter.INSTANT.encodedSizeWithTag(6, value.normalized_start_timestamp)
        size += ProtoAdapter.INSTANT.encodedSizeWithTag(7, value.normalized_end_timestamp)
        if (value.metadata != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.metadata)
        if (value.rid != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(9, value.rid)
        return size
      }

      // Writes the known fields in ascending tag order and appends the unknown bytes last.
      override fun encode(writer: ProtoWriter, `value`: EventMetric) {
        if (value.label != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.label)
        if (value.participant_identity != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.participant_identity)
        if (value.track_sid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.track_sid)
        if (value.start_timestamp_ms != 0L)
            ProtoAdapter.INT64.encodeWithTag(writer, 4, value.start_timestamp_ms)
        // encodeWithTag writes nothing for null, so tag 5 appears exactly when end_timestamp_ms is
        // non-null. A 0L here is written, unlike a 0L start_timestamp_ms at tag 4.
        ProtoAdapter.INT64.encodeWithTag(writer, 5, value.end_timestamp_ms)
        if (value.normalized_start_timestamp != null)
            ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.normalized_start_timestamp)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 7, value.normalized_end_timestamp)
        if (value.metadata != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.metadata)
        if (value.rid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.rid)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so steps run in the reverse of the
      // forward encoder: unknown bytes first, then tag 9 down to tag 1. The finished bytes match
      // the forward encoder's order.
      override fun encode(writer: ReverseProtoWriter, `value`: EventMetric) {
        writer.writeBytes(value.unknownFields)
        if (value.rid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.rid)
        if (value.metadata != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.metadata)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 7, value.normalized_end_timestamp)
        if (value.normalized_start_timestamp != null)
            ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.normalized_start_timestamp)
        ProtoAdapter.INT64.encodeWithTag(writer, 5, value.end_timestamp_ms)
        if (value.start_timestamp_ms != 0L)
            ProtoAdapter.INT64.encodeWithTag(writer, 4, value.start_timestamp_ms)
        if (value.track_sid != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.track_sid)
        if (value.participant_identity != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.participant_identity)
        if (value.label != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.label)
      }

      // The locals start at the same defaults as the constructor, so any tag missing from the
      // input leaves its field at 0, empty or null.
      override fun decode(reader: ProtoReader): EventMetric {
        var label: Int = 0
        var participant_identity: Int = 0
        var track_sid: Int = 0
        var start_timestamp_ms: Long = 0L
        var end_timestamp_ms: Long? = null
        var normalized_start_timestamp: Instant? = null
        var normalized_end_timestamp: Instant? = null
        var metadata: String = ""
        var rid: Int = 0
        // forEachTag walks every tag to the end of the message. It returns the bytes that
        // readUnknownField collects for tags outside 1 to 9, and these become unknownFields so
        // they survive a re-encode. If a tag repeats, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> label = ProtoAdapter.UINT32.decode(reader)
            2 -> participant_identity = ProtoAdapter.UINT32.decode(reader)
            3 -> track_sid = ProtoAdapter.UINT32.decode(reader)
            4 -> start_timestamp_ms = ProtoAdapter.INT64.decode(reader)
            5 -> end_timestamp_ms = ProtoAdapter.INT64.decode(reader)
            6 -> normalized_start_timestamp = ProtoAdapter.INSTANT.decode(reader)
            7 -> normalized_end_timestamp = ProtoAdapter.INSTANT.decode(reader)
            8 -> metadata = ProtoAdapter.STRING.decode(reader)
            9 -> rid = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return EventMetric(
          label = label,
          participant_identity = participant_identity,
          track_sid = track_sid,
          start_timestamp_ms = start_timestamp_ms,
          end_timestamp_ms = end_timestamp_ms,
          normalized_start_timestamp = normalized_start_timestamp,
          normalized_end_timestamp = normalized_end_timestamp,
          metadata = metadata,
          rid = rid,
          unknownFields = unknownFields
        )
      }

      // Only the two normalized timestamps change, each through INSTANT's redact when non-null.
      // The other fields are copied unchanged, and the unknown bytes are cleared.
      override fun redact(`value`: EventMetric): EventMetric = value.copy(
        normalized_start_timestamp = value.normalized_start_timestamp?.let(ProtoAdapter.INSTANT::redact),
        normalized_end_timestamp = value.normalized_end_timestamp?.let(ProtoAdapter.INSTANT::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
