/*
 * Models a proto3 message that declares no fields. Decoding keeps every field it reads as raw
 * unknown-field bytes, and encoding writes those bytes back as they are. Equality, hashing, copy
 * and redaction all act on that one byte string, so it is the whole state of an instance.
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

public class FilterParams(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<FilterParams, Nothing>(ADAPTER, unknownFields) {
  /**
   * Hidden from Kotlin, and a Java call throws AssertionError, so build instances with the
   * constructor or with copy.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is FilterParams) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "FilterParams{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): FilterParams = FilterParams(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<FilterParams> = object : ProtoAdapter<FilterParams>(
      FieldEncoding.LENGTH_DELIMITED, 
      FilterParams::class, 
      "type.googleapis.com/livekit.FilterParams", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Returns just the stored byte count, so 7 bytes give 7. When this message is nested, the
      // outer tag and length prefix come from the length-delimited encoding chosen above.
      public override fun encodedSize(`value`: FilterParams): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: FilterParams): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: FilterParams): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): FilterParams {
        // Reads tags until the message ends and files each field, whatever its number, under the
        // unknown fields that forEachTag returns.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return FilterParams(unknownFields = unknownFields)
      }

      public override fun redact(`value`: FilterParams): FilterParams = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
