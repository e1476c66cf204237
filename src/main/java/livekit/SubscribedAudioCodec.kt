/*
 * Holds one codec name paired with an enabled flag as an immutable proto3 message, and its
 * companion ADAPTER turns it into wire bytes and back. Fields left at their defaults (an empty
 * codec or a false enabled) are skipped when sizing and writing. Decoding starts from those same
 * defaults, so an omitted field reads back as its default. Tags the reader does not recognise are
 * kept in unknownFields and written out again, so they survive a decode and re-encode, and equals,
 * hashCode and copy all take them into account.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class SubscribedAudioCodec(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val codec: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val enabled: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscribedAudioCodec, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Calling this always throws, so new values must come from the constructor or from copy.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscribedAudioCodec) return false
    if (unknownFields != other.unknownFields) return false
    if (codec != other.codec) return false
    if (enabled != other.enabled) return false
    return true
  }

  public override fun hashCode(): Int {
    // The cached hashCode holds 0 until first computed, so a message whose real hash is 0 is
    // recomputed on every call but still gets the right value.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + codec.hashCode()
      result = result * 37 + enabled.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // The codec text goes through sanitize, while enabled is printed as a plain true or false.
    result += """codec=${sanitize(codec)}"""
    result += """enabled=$enabled"""
    return result.joinToString(prefix = "SubscribedAudioCodec{", separator = ", ", postfix = "}")
  }

  public fun copy(
    codec: String = this.codec,
    enabled: Boolean = this.enabled,
    unknownFields: ByteString = this.unknownFields,
  ): SubscribedAudioCodec = SubscribedAudioCodec(codec, enabled, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SubscribedAudioCodec> = object :
        ProtoAdapter<SubscribedAudioCodec>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscribedAudioCodec::class, 
      "type.googleapis.com/livekit.SubscribedAudioCodec", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: SubscribedAudioCodec): Int {
        var size = value.unknownFields.size
        // A default field adds nothing to the size, and each written field adds its tag and
        // payload; for example, codec "opus" with enabled true gives 1 tag byte + 1 length byte +
        // 4 bytes, plus 1 tag byte + 1 value byte, for 8 in total.
        if (value.codec != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.codec)
        if (value.enabled != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.enabled)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SubscribedAudioCodec): Unit {
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.enabled)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer back to front, so writing unknownFields, then tag 2,
      // then tag 1 yields the same front-to-back layout as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: SubscribedAudioCodec): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.enabled)
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
      }

      public override fun decode(reader: ProtoReader): SubscribedAudioCodec {
        var codec: String = ""
        var enabled: Boolean = false
        // forEachTag visits every field in the input and returns the bytes gathered by
        // readUnknownField; if tag 1 or tag 2 appears more than once, the last value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> codec = ProtoAdapter.STRING.decode(reader)
            2 -> enabled = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscribedAudioCodec(
          codec = codec,
          enabled = enabled,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are dropped, and codec and enabled pass through unchanged.
      public override fun redact(`value`: SubscribedAudioCodec): SubscribedAudioCodec =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
