/*
 * Holds a room-level metrics recording header as an immutable proto3 message and converts it to
 * and from bytes. Callers build instances through the constructor or copy, and the companion
 * ADAPTER does the byte work. Its encodedSize, both encode overloads and decode must agree on tags
 * 1 and 3 to 7. A field at its default is skipped on write and comes back as that default on read.
 * Tags the adapter does not recognise are kept in unknownFields, so they survive a
 * decode-then-encode round trip.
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
import com.squareup.wire.internal.sanitize
import java.time.Instant
import okio.ByteString

/**
 * Room-level header of a recorded metrics session.
 *
 * @property room_id ID of the room the recorded metrics belong to
 * @property duration duration of the session
 * @property room_name name of the room
 * @property room_start_time time at which the room started
 */
class MetricsRecordingHeader(
  room_id: String = "",
  duration: Long = 0L,
  start_time: Instant? = null,
  room_tags: Map<String, String> = emptyMap(),
  room_name: String = "",
  room_start_time: Instant? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<MetricsRecordingHeader, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin callers and always throws AssertionError; new values come from the
   * constructor or copy instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "roomId",
    schemaIndex = 0,
  )
  val room_id: String = room_id

  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  /**
   * Carried as protobuf uint64 in a signed Long, so a wire value of 2^63 or more reads back
   * negative. Any non-zero Long, including a negative one, is written.
   */
  val duration: Long = duration

  /**
   * Time at which this metrics session began.
   */
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "startTime",
    schemaIndex = 2,
  )
  val start_time: Instant? = start_time

  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "roomName",
    schemaIndex = 4,
  )
  val room_name: String = room_name

  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "roomStartTime",
    schemaIndex = 5,
  )
  val room_start_time: Instant? = room_start_time

  @field:WireField(
    tag = 5,
    keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "roomTags",
    schemaIndex = 3,
  )
  /**
   * This field has no OMIT_IDENTITY label, unlike the others, and the adapter writes it with no
   * default check. Decode passes its mutable map in through this initializer.
   */
  val room_tags: Map<String, String> = immutableCopyOf("room_tags", room_tags)

  /**
   * Compares unknownFields first, so two headers with equal known fields but different retained
   * unknown bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MetricsRecordingHeader) return false
    if (unknownFields != other.unknownFields) return false
    if (room_id != other.room_id) return false
    if (duration != other.duration) return false
    if (start_time != other.start_time) return false
    if (room_tags != other.room_tags) return false
    if (room_name != other.room_name) return false
    if (room_start_time != other.room_start_time) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
   * result that happens to be 0 is recomputed on every call. Each step multiplies by 37 and adds
   * the next field's hash, with a null Instant counting as 0.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + room_id.hashCode()
      result = result * 37 + duration.hashCode()
      result = result * 37 + (start_time?.hashCode() ?: 0)
      result = result * 37 + room_tags.hashCode()
      result = result * 37 + room_name.hashCode()
      result = result * 37 + (room_start_time?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * room_id, duration and room_name always appear, even at their defaults, while null Instants and
   * an empty tag map are left out. Both strings pass through sanitize.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """room_id=${sanitize(room_id)}"""
    result += """duration=$duration"""
    if (start_time != null) result += """start_time=$start_time"""
    if (room_tags.isNotEmpty()) result += """room_tags=$room_tags"""
    result += """room_name=${sanitize(room_name)}"""
    if (room_start_time != null) result += """room_start_time=$room_start_time"""
    return result.joinToString(prefix = "MetricsRecordingHeader{", separator = ", ", postfix = "}")
  }

  /**
   * Builds a new header with any named fields replaced. unknownFields carry over unless
   * overridden, which redact relies on to clear them.
   */
  fun copy(
    room_id: String = this.room_id,
    duration: Long = this.duration,
    start_time: Instant? = this.start_time,
    room_tags: Map<String, String> = this.room_tags,
    room_name: String = this.room_name,
    room_start_time: Instant? = this.room_start_time,
    unknownFields: ByteString = this.unknownFields,
  ): MetricsRecordingHeader =
      MetricsRecordingHeader(room_id, duration, start_time, room_tags, room_name, room_start_time,
      unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<MetricsRecordingHeader> = object : ProtoAdapter<MetricsRecordingHeader>(
      FieldEncoding.LENGTH_DELIMITED, 
      MetricsRecordingHeader::class, 
      "type.googleapis.com/livekit.MetricsRecordingHeader", 
      Syntax.PROTO_3, 
      null, 
      "livekit_metrics.proto"
    ) {
      // Built once on first use and then shared by every encode and decode through this adapter;
      // each entry pairs a string key with a string value.
      private val room_tagsAdapter: ProtoAdapter<Map<String, String>> by lazy {
        ProtoAdapter.newMapAdapter(
        keyAdapter = ProtoAdapter.STRING,
        valueAdapter = ProtoAdapter.STRING
      ) }

      // Must match exactly what encode writes: the retained unknown bytes plus each field under
      // the same default checks. For example, room_id "ab" alone gives 1 tag byte, 1 length byte
      // and 2 data bytes, so 4.
      override fun encodedSize(value: MetricsRecordingHeader): Int {
        var size = value.unknownFields.size
        if (value.room_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.room_id)
        if (value.duration != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(3, value.duration)
        if (value.start_time != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(4, value.start_time)
        size += room_tagsAdapter.encodedSizeWithTag(5, value.room_tags)
        if (value.room_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6,
            value.room_name)
        if (value.room_start_time != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(7,
            value.room_start_time)
        return size
      }

      // Writes fields in ascending tag order, skipping any at their default, then appends the
      // retained unknown bytes last.
      override fun encode(writer: ProtoWriter, value: MetricsRecordingHeader) {
        if (value.room_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.room_id)
        if (value.duration != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.duration)
        if (value.start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 4, value.start_time)
        room_tagsAdapter.encodeWithTag(writer, 5, value.room_tags)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.room_name)
        if (value.room_start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 7,
            value.room_start_time)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the steps run opposite to the forward
      // encode: unknown bytes first and tag 1 last. This yields the same byte sequence.
      override fun encode(writer: ReverseProtoWriter, value: MetricsRecordingHeader) {
        writer.writeBytes(value.unknownFields)
        if (value.room_start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 7,
            value.room_start_time)
        if (value.room_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.room_name)
        room_tagsAdapter.encodeWithTag(writer, 5, value.room_tags)
        if (value.start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 4, value.start_time)
        if (value.duration != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.duration)
        if (value.room_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.room_id)
      }

      // Every field starts at its default, so an absent tag decodes to the value the encoder
      // omitted. A repeated scalar tag keeps the last value read. Repeated map entries merge
      // through putAll, with a later duplicate key replacing the earlier one. Tag 2 and any other
      // unlisted tag go to readUnknownField and end up in unknownFields.
      override fun decode(reader: ProtoReader): MetricsRecordingHeader {
        var room_id: String = ""
        var duration: Long = 0L
        var start_time: Instant? = null
        val room_tags = mutableMapOf<String, String>()
        var room_name: String = ""
        var room_start_time: Instant? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> room_id = ProtoAdapter.STRING.decode(reader)
            3 -> duration = ProtoAdapter.UINT64.decode(reader)
            4 -> start_time = ProtoAdapter.INSTANT.decode(reader)
            5 -> room_tags.putAll(room_tagsAdapter.decode(reader))
            6 -> room_name = ProtoAdapter.STRING.decode(reader)
            7 -> room_start_time = ProtoAdapter.INSTANT.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MetricsRecordingHeader(
          room_id = room_id,
          duration = duration,
          start_time = start_time,
          room_tags = room_tags,
          room_name = room_name,
          room_start_time = room_start_time,
          unknownFields = unknownFields
        )
      }

      // Drops the unknown bytes and passes both non-null Instants through INSTANT's redact. The
      // room id, name, tags and duration are kept unchanged.
      override fun redact(value: MetricsRecordingHeader): MetricsRecordingHeader = value.copy(
        start_time = value.start_time?.let(ProtoAdapter.INSTANT::redact),
        room_start_time = value.room_start_time?.let(ProtoAdapter.INSTANT::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
