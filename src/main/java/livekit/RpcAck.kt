/*
 * Stands for a proto3 message with no declared fields, so all it keeps is the unknown-field bytes
 * gathered while decoding. Its companion adapter is the only way into and out of the wire format
 * and passes those bytes through unchanged. copy, equals and redact operate on that same byte
 * string.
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

public class RpcAck(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RpcAck, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RpcAck) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * Prints no field data, so held bytes never show in logs.
   */
  public override fun toString(): String = "RpcAck{}"

  /**
   * Builds a new instance. Omitting the argument keeps the current bytes, so copy() yields an
   * object equal to this one.
   */
  public fun copy(unknownFields: ByteString = this.unknownFields): RpcAck = RpcAck(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<RpcAck> = object : ProtoAdapter<RpcAck>(
      FieldEncoding.LENGTH_DELIMITED, 
      RpcAck::class, 
      "type.googleapis.com/livekit.RpcAck", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: RpcAck): Int = value.unknownFields.size

      // The body is only the stored bytes, so an empty instance writes nothing.
      public override fun encode(writer: ProtoWriter, `value`: RpcAck): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: RpcAck): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): RpcAck {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return RpcAck(unknownFields = unknownFields)
      }

      // Drops the unknown bytes, so the redacted copy has size 0 and encodes to nothing.
      public override fun redact(`value`: RpcAck): RpcAck = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
