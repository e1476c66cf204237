/*
 * Wraps a proto3 message with no declared fields, keeping all decoded data as unknown-field bytes
 * that the adapter later writes back as they are. Since those bytes are the only state, two
 * instances that hold the same bytes behave identically in equals, hashCode, encoding and copy.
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

public class StreamStateUpdate(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StreamStateUpdate, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Equality requires byte-identical unknown fields, so re-encoding a decoded instance and
   * decoding the result again yields an equal one.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StreamStateUpdate) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "StreamStateUpdate{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): StreamStateUpdate = StreamStateUpdate(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<StreamStateUpdate> = object : ProtoAdapter<StreamStateUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      StreamStateUpdate::class, 
      "type.googleapis.com/livekit.StreamStateUpdate", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Counts only the stored bytes, 0 for a default instance, and adds no tag or length prefix
      // here.
      public override fun encodedSize(`value`: StreamStateUpdate): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: StreamStateUpdate): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: StreamStateUpdate): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): StreamStateUpdate {
        // No field number is known, so every tag ends up in the unknown fields returned here.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return StreamStateUpdate(unknownFields = unknownFields)
      }

      public override fun redact(`value`: StreamStateUpdate): StreamStateUpdate = value.copy(unknownFields = ByteString.EMPTY)
    }

    // Fixed serialization version for this class.
    private const val serialVersionUID: Long = 0L
  }
}
