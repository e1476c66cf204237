/*
 * Holds a proto3 message carrying two signed 64-bit values, last_ping_timestamp and timestamp,
 * plus the raw bytes of fields it does not recognize. The companion ADAPTER measures, writes and
 * reads the wire form, and skips any field that is 0. Decoding restores skipped fields as 0, so a
 * zero value and a missing value cannot be told apart. Instances are immutable: copy derives new
 * ones, and redact uses copy to strip the unknown bytes.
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
 * last_ping_timestamp is mapped to the JSON name lastPingTimestamp, while timestamp keeps its own
 * name in JSON.
 */
class Pong(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "lastPingTimestamp",
    schemaIndex = 0
  )
  val last_ping_timestamp: Long = 0L,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val timestamp: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Pong, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Pong) return false
    // Unrecognized bytes take part in equality, so messages that differ only in retained unknown
    // data compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (last_ping_timestamp != other.last_ping_timestamp) return false
    if (timestamp != other.timestamp) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is computed once and stored in the base class; a stored 0 is treated as not yet
    // computed.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + last_ping_timestamp.hashCode()
      result = result * 37 + timestamp.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """last_ping_timestamp=$last_ping_timestamp"""
    result += """timestamp=$timestamp"""
    return result.joinToString(prefix = "Pong{", separator = ", ", postfix = "}")
  }

  fun copy(last_ping_timestamp: Long = this.last_ping_timestamp, timestamp: Long =
      this.timestamp, unknownFields: ByteString = this.unknownFields): Pong =
      Pong(last_ping_timestamp, timestamp, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Pong> = object : ProtoAdapter<Pong>(
      FieldEncoding.LENGTH_DELIMITED, 
      Pong::class, 
      "type.googleapis.com/livekit.Pong", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // INT64 uses a plain varint, so small positive values are cheap but any negative value takes
      // ten bytes. For example, timestamp = -1 costs 11 bytes with its tag, while timestamp = 5
      // costs 2.
      override fun encodedSize(value: Pong): Int {
        var size = value.unknownFields.size
        if (value.last_ping_timestamp != 0L) size +=
            ProtoAdapter.INT64.encodedSizeWithTag(1, value.last_ping_timestamp)
        if (value.timestamp != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp)
        return size
      }

      override fun encode(writer: ProtoWriter, value: Pong) {
        if (value.last_ping_timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1,
            value.last_ping_timestamp)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer prepends, so the unknown bytes go first and tag 2 before tag 1, giving
      // the same final order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: Pong) {
        writer.writeBytes(value.unknownFields)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
        if (value.last_ping_timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1,
            value.last_ping_timestamp)
      }

      // Both values start at 0L. A repeated tag overwrites the earlier value, and tags other than
      // 1 and 2 are kept as unknownFields.
      override fun decode(reader: ProtoReader): Pong {
        var last_ping_timestamp: Long = 0L
        var timestamp: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> last_ping_timestamp = ProtoAdapter.INT64.decode(reader)
            2 -> timestamp = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Pong(
          last_ping_timestamp = last_ping_timestamp,
          timestamp = timestamp,
          unknownFields = unknownFields
        )
      }

      // Both timestamps are kept; redaction clears only the unrecognized bytes.
      override fun redact(value: Pong): Pong = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
