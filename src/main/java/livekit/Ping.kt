/*
 * Carries two 64-bit values, timestamp and rtt, as a proto3 message, with a Wire adapter for
 * sizing, encoding, decoding and redaction. Zero is the default for both fields. The adapter
 * leaves a zero field off the wire, and decode restores a missing field as 0L, so a sent zero and
 * an absent field read back the same. Both writers produce the same byte order: tag 1, then tag 2,
 * then any unknown fields.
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

public class Ping(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val timestamp: Long = 0L,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val rtt: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Ping, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Ping) return false
    if (unknownFields != other.unknownFields) return false
    if (timestamp != other.timestamp) return false
    if (rtt != other.rtt) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Long.hashCode folds the high and low 32 bits together, so timestamps that differ only in
      // their upper bits still change the hash.
      result = result * 37 + timestamp.hashCode()
      result = result * 37 + rtt.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are printed even when zero, unlike the list fields in the other messages, which
    // are skipped when empty.
    result += """timestamp=$timestamp"""
    result += """rtt=$rtt"""
    return result.joinToString(prefix = "Ping{", separator = ", ", postfix = "}")
  }

  public fun copy(
    timestamp: Long = this.timestamp,
    rtt: Long = this.rtt,
    unknownFields: ByteString = this.unknownFields,
  ): Ping = Ping(timestamp, rtt, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Ping> = object : ProtoAdapter<Ping>(
      FieldEncoding.LENGTH_DELIMITED, 
      Ping::class, 
      "type.googleapis.com/livekit.Ping", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(value: Ping): Int {
        var size = value.unknownFields.size
        // INT64 is a plain varint, so 300 costs a tag byte plus 2 bytes, or 3 in total; a negative
        // value such as -1 takes 10 bytes plus the tag, because it is not zigzag encoded.
        if (value.timestamp != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.timestamp)
        if (value.rtt != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.rtt)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: Ping) {
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp)
        if (value.rtt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.rtt)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: Ping) {
        writer.writeBytes(value.unknownFields)
        // The steps run opposite to the forward encode because the reverse writer fills from the
        // end, giving the same final layout.
        if (value.rtt != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.rtt)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timestamp)
      }

      public override fun decode(reader: ProtoReader): Ping {
        var timestamp: Long = 0L
        var rtt: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag overwrites the earlier value, so the last one read wins.
            1 -> timestamp = ProtoAdapter.INT64.decode(reader)
            2 -> rtt = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Ping(
          timestamp = timestamp,
          rtt = rtt,
          unknownFields = unknownFields
        )
      }

      // timestamp and rtt are kept unchanged; only unknown fields are removed.
      public override fun redact(value: Ping): Ping = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
