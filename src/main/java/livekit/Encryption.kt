/*
 * Models a protobuf message that declares no fields of its own, so every instance only carries the
 * raw bytes of fields it does not recognise. ADAPTER decodes each field into those unknown bytes,
 * and encoding writes them back unchanged, so a message survives a round trip. The nested Type
 * enum maps the wire numbers 0, 1 and 2 to constants and has its own adapter.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import okio.ByteString

class Encryption(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Encryption, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so callers derive new instances with copy instead.
   */
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * With no declared fields, equality rests only on the unknown bytes, so two messages decoded
   * from identical input compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Encryption) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "Encryption{}"

  fun copy(unknownFields: ByteString = this.unknownFields): Encryption = Encryption(unknownFields)

  enum class Type(
    override val `value`: Int,
  ) : WireEnum {
    NONE(0),
    GCM(1),
    CUSTOM(2),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Type> = object : EnumAdapter<Type>(
        Type::class,
        Syntax.PROTO_3,
        Type.NONE
      ) {
        override fun fromValue(`value`: Int): Type? = Type.fromValue(value)
      }

      @JvmStatic
      fun fromValue(`value`: Int): Type? = when (value) {
        0 -> NONE
        1 -> GCM
        2 -> CUSTOM
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Encryption> = object : ProtoAdapter<Encryption>(
      FieldEncoding.LENGTH_DELIMITED, 
      Encryption::class, 
      "type.googleapis.com/livekit.Encryption", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // An instance with no unknown fields encodes to zero bytes.
      override fun encodedSize(`value`: Encryption): Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: Encryption) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: Encryption) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): Encryption {
        // Every tag falls through to readUnknownField, so each field is kept as raw bytes for
        // encode to write back.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            else -> reader.readUnknownField(tag)
          }
        }
        return Encryption(
          unknownFields = unknownFields
        )
      }

      // Clearing the unknown fields leaves an empty message.
      override fun redact(`value`: Encryption): Encryption = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
