/*
 * A protobuf message with no declared fields that carries only the bytes it could not read as
 * fields. ADAPTER's decode passes every tag to readUnknownField, so all input bytes land in
 * unknownFields. Both encode paths write those bytes back unchanged, so a decode followed by an
 * encode reproduces them. Equality, hash and copy all depend on unknownFields alone.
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

public class SubscriptionPermission(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscriptionPermission, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Kotlin code cannot see this method, and a Java call always throws, so instances come from the
   * constructor or copy.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscriptionPermission) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Kept in step with equals: two messages holding the same unknown bytes compare equal and hash
   * the same.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "SubscriptionPermission{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): SubscriptionPermission = SubscriptionPermission(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SubscriptionPermission> = object : ProtoAdapter<SubscriptionPermission>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscriptionPermission::class, 
      "type.googleapis.com/livekit.SubscriptionPermission", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // The size is just the stored bytes, e.g. 7 for a message decoded from 7 bytes of fields,
      // matching what encode writes.
      public override fun encodedSize(`value`: SubscriptionPermission): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: SubscriptionPermission): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: SubscriptionPermission): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SubscriptionPermission {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return SubscriptionPermission(unknownFields = unknownFields)
      }

      public override fun redact(`value`: SubscriptionPermission): SubscriptionPermission = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
