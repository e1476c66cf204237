/*
 * Models a proto3 message without declared fields: decoding stores each field as unknown-field
 * bytes, and encoding replays them unchanged. The companion adapter is the only link to the wire
 * format. equals, hashCode, copy and redact read or replace just those bytes, so they are all an
 * instance holds.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class SessionDescription(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SessionDescription, Nothing>(ADAPTER, unknownFields) {
  /**
   * Hidden from Kotlin; Java callers get an AssertionError, so use the constructor or copy
   * instead.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SessionDescription) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "SessionDescription{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): SessionDescription = SessionDescription(unknownFields)

  public companion object {
    // Registered under its type URL as a length-delimited proto3 message with no identity value.
    @JvmField
    public val ADAPTER: ProtoAdapter<SessionDescription> = object : ProtoAdapter<SessionDescription>(
      FieldEncoding.LENGTH_DELIMITED, 
      SessionDescription::class, 
      "type.googleapis.com/livekit.SessionDescription", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(`value`: SessionDescription): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: SessionDescription): Unit {
        writer.writeBytes(value.unknownFields)
      }

      // Writing back to front changes nothing here, since a single blob yields the same bytes as
      // the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: SessionDescription): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SessionDescription {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return SessionDescription(unknownFields = unknownFields)
      }

      // Returns a copy with empty bytes and leaves this instance as it was; the copy encodes to
      // zero bytes.
      public override fun redact(`value`: SessionDescription): SessionDescription = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
