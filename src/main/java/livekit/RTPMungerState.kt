/*
 * Defines an immutable proto3 message with four unsigned 64-bit values and two flags, together
 * with the Wire adapter that sizes, writes, reads and redacts it. Any field left at 0 or false is
 * omitted from the bytes, and decoding fills absent fields back with those same defaults. So an
 * all-default instance encodes to nothing but its unknown fields. Tags the decoder does not
 * recognise are kept in unknownFields and written after the known fields, so they survive a decode
 * and re-encode. equals, hashCode and copy all take the six fields and unknownFields into account.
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
 * Each UINT64 field is held in a signed Long, so a wire value above Long.MAX_VALUE reads back as a
 * negative number. Every constructor argument has a default, so callers can name only the fields
 * they need.
 */
public class RTPMungerState(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "extLastSequenceNumber",
    schemaIndex = 0,
  )
  public val ext_last_sequence_number: Long = 0L,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "extSecondLastSequenceNumber",
    schemaIndex = 1,
  )
  public val ext_second_last_sequence_number: Long = 0L,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "extLastTimestamp",
    schemaIndex = 2,
  )
  public val ext_last_timestamp: Long = 0L,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "extSecondLastTimestamp",
    schemaIndex = 3,
  )
  public val ext_second_last_timestamp: Long = 0L,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "lastMarker",
    schemaIndex = 4,
  )
  public val last_marker: Boolean = false,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "secondLastMarker",
    schemaIndex = 5,
  )
  public val second_last_marker: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RTPMungerState, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message =
        "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws AssertionError, and the HIDDEN deprecation keeps Kotlin callers from seeing it;
  // build new instances with the constructor or copy instead.
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Two states are equal only if their unknownFields match as well as all six fields, so values
  // decoded from bytes with extra unknown tags do not equal an otherwise identical constructed
  // value.
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RTPMungerState) return false
    if (unknownFields != other.unknownFields) return false
    if (ext_last_sequence_number != other.ext_last_sequence_number) return false
    if (ext_second_last_sequence_number != other.ext_second_last_sequence_number) return false
    if (ext_last_timestamp != other.ext_last_timestamp) return false
    if (ext_second_last_timestamp != other.ext_second_last_timestamp) return false
    if (last_marker != other.last_marker) return false
    if (second_last_marker != other.second_last_marker) return false
    return true
  }

  // Caches the result in the inherited hashCode field, where 0 means not yet computed; a state
  // whose hash really comes out as 0 is therefore recomputed on every call.
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies the running value by 37 before adding the next field's hash. For
      // example, with an unknownFields hash of 1 and a field hash of 5, the result is 1 * 37 + 5 =
      // 42.
      result = result * 37 + ext_last_sequence_number.hashCode()
      result = result * 37 + ext_second_last_sequence_number.hashCode()
      result = result * 37 + ext_last_timestamp.hashCode()
      result = result * 37 + ext_second_last_timestamp.hashCode()
      result = result * 37 + last_marker.hashCode()
      result = result * 37 + second_last_marker.hashCode()
      hashCode = result
    }
    return result
  }

  // Lists all six fields, including those still at their defaults, but leaves out unknownFields.
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """ext_last_sequence_number=$ext_last_sequence_number"""
    result += """ext_second_last_sequence_number=$ext_second_last_sequence_number"""
    result += """ext_last_timestamp=$ext_last_timestamp"""
    result += """ext_second_last_timestamp=$ext_second_last_timestamp"""
    result += """last_marker=$last_marker"""
    result += """second_last_marker=$second_last_marker"""
    return result.joinToString(prefix = "RTPMungerState{", separator = ", ", postfix = "}")
  }

  // Any argument left out keeps this instance's value, unknownFields included; the receiver itself
  // is never changed.
  public fun copy(
    ext_last_sequence_number: Long = this.ext_last_sequence_number,
    ext_second_last_sequence_number: Long = this.ext_second_last_sequence_number,
    ext_last_timestamp: Long = this.ext_last_timestamp,
    ext_second_last_timestamp: Long = this.ext_second_last_timestamp,
    last_marker: Boolean = this.last_marker,
    second_last_marker: Boolean = this.second_last_marker,
    unknownFields: ByteString = this.unknownFields,
  ): RTPMungerState = RTPMungerState(ext_last_sequence_number, ext_second_last_sequence_number,
      ext_last_timestamp, ext_second_last_timestamp, last_marker, second_last_marker, unknownFields)

  public companion object {
    // Fixed at 0, so every serialized form of this class claims the same serial version.
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<RTPMungerState> = object : ProtoAdapter<RTPMungerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      RTPMungerState::class, 
      "type.googleapis.com/livekit.RTPMungerState", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Must count exactly the bytes the encode methods write, and under the same skip-if-default
      // conditions. For example, ext_last_sequence_number = 300 costs one key byte plus two varint
      // bytes, which is 3. A negative Long such as -1 costs one key byte plus 10 varint bytes.
      public override fun encodedSize(`value`: RTPMungerState): Int {
        var size = value.unknownFields.size
        if (value.ext_last_sequence_number != 0L)
          size += ProtoAdapter.UINT64.encodedSizeWithTag(1, value.ext_last_sequence_number)
        if (value.ext_second_last_sequence_number != 0L)
          size += ProtoAdapter.UINT64.encodedSizeWithTag(2, value.ext_second_last_sequence_number)
        if (value.ext_last_timestamp != 0L)
          size += ProtoAdapter.UINT64.encodedSizeWithTag(3, value.ext_last_timestamp)
        if (value.ext_second_last_timestamp != 0L)
          size += ProtoAdapter.UINT64.encodedSizeWithTag(4, value.ext_second_last_timestamp)
        if (value.last_marker != false)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.last_marker)
        if (value.second_last_marker != false)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.second_last_marker)
        return size
      }

      // Writes the fields in ascending tag order and then appends the unknown bytes unchanged.
      public override fun encode(writer: ProtoWriter, `value`: RTPMungerState) {
        if (value.ext_last_sequence_number != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.ext_last_sequence_number)
        if (value.ext_second_last_sequence_number != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ext_second_last_sequence_number)
        if (value.ext_last_timestamp != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.ext_last_timestamp)
        if (value.ext_second_last_timestamp != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.ext_second_last_timestamp)
        if (value.last_marker != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.last_marker)
        if (value.second_last_marker != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.second_last_marker)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its output from the end backwards, so the calls run in the
      // opposite order: unknown bytes first, then tag 6 down to tag 1. The finished byte layout is
      // the same as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: RTPMungerState) {
        writer.writeBytes(value.unknownFields)
        if (value.second_last_marker != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.second_last_marker)
        if (value.last_marker != false)
          ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.last_marker)
        if (value.ext_second_last_timestamp != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.ext_second_last_timestamp)
        if (value.ext_last_timestamp != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.ext_last_timestamp)
        if (value.ext_second_last_sequence_number != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.ext_second_last_sequence_number)
        if (value.ext_last_sequence_number != 0L)
          ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.ext_last_sequence_number)
      }

      // A missing tag leaves its local variable at the default. If a tag appears more than once,
      // the later value overwrites the earlier one.
      public override fun decode(reader: ProtoReader): RTPMungerState {
        var ext_last_sequence_number: Long = 0L
        var ext_second_last_sequence_number: Long = 0L
        var ext_last_timestamp: Long = 0L
        var ext_second_last_timestamp: Long = 0L
        var last_marker: Boolean = false
        var second_last_marker: Boolean = false
        // forEachTag calls the block once per tag. Any tag the when does not handle is passed to
        // readUnknownField, and forEachTag collects those raw bytes and returns them here.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> ext_last_sequence_number = ProtoAdapter.UINT64.decode(reader)
            2 -> ext_second_last_sequence_number = ProtoAdapter.UINT64.decode(reader)
            3 -> ext_last_timestamp = ProtoAdapter.UINT64.decode(reader)
            4 -> ext_second_last_timestamp = ProtoAdapter.UINT64.decode(reader)
            5 -> last_marker = ProtoAdapter.BOOL.decode(reader)
            6 -> second_last_marker = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RTPMungerState(
          ext_last_sequence_number = ext_last_sequence_number,
          ext_second_last_sequence_number = ext_second_last_sequence_number,
          ext_last_timestamp = ext_last_timestamp,
          ext_second_last_timestamp = ext_second_last_timestamp,
          last_marker = last_marker,
          second_last_marker = second_last_marker,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are stripped. None of the six fields is marked for redaction, so
      // all their values are kept.
      public override fun redact(`value`: RTPMungerState): RTPMungerState = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
