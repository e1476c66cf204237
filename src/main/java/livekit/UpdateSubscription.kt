/*
 * A protobuf message with no fields of its own: everything decoded is kept as unknown bytes and
 * written back verbatim on encode. equals, hashCode and copy work on those bytes only, so two
 * messages decoded from the same input are equal. redact empties them, giving a message that
 * encodes to nothing.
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

public class UpdateSubscription(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdateSubscription, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdateSubscription) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * The unknown bytes are left out of the text, so every instance prints the same.
   */
  public override fun toString(): String = "UpdateSubscription{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): UpdateSubscription = UpdateSubscription(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdateSubscription> = object : ProtoAdapter<UpdateSubscription>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateSubscription::class, 
      "type.googleapis.com/livekit.UpdateSubscription", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // The payload is only the unknown bytes, so its length is their size, e.g. 12 bytes kept
      // gives 12.
      public override fun encodedSize(`value`: UpdateSubscription): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: UpdateSubscription): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: UpdateSubscription): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): UpdateSubscription {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        // Every tag read ends up in these bytes; no field is interpreted.
        return UpdateSubscription(unknownFields = unknownFields)
      }

      public override fun redact(`value`: UpdateSubscription): UpdateSubscription = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
