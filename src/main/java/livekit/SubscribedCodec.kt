/*
 * Holds a codec name and a list of per-quality subscription entries as an immutable protobuf
 * message, together with the ProtoAdapter that sizes, writes, reads and redacts it. Reading
 * gathers every tag-2 entry in arrival order. It keeps unrecognized tags as raw bytes in
 * unknownFields, and writing emits them again, so they survive a round trip. Equality and the
 * cached hash take those retained bytes into account. A changed instance is made with copy.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * An empty codec is the proto3 default and is skipped when writing, so an empty codec and an
 * absent one decode to the same value.
 */
class SubscribedCodec(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val codec: String = "",
  qualities: List<SubscribedQuality> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscribedCodec, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 2,
    adapter = "livekit.SubscribedQuality#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 1,
  )
  /**
   * The list passed in goes through immutableCopyOf. Because tag 2 is repeated, each entry is
   * written as its own tagged element in list order.
   */
  val qualities: List<SubscribedQuality> = immutableCopyOf("qualities", qualities)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Throws on every call, so there is no builder path. Use copy to derive changed instances.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscribedCodec) return false
    // Retained unknown bytes are compared as well, so two messages with equal codec and qualities
    // but different unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (codec != other.codec) return false
    if (qualities != other.qualities) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode, with 0 meaning not yet computed. It is folded as
    // ((unknownFields*37)+codec)*37+qualities. A result that really equals 0 is recomputed on each
    // call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + codec.hashCode()
      result = result * 37 + qualities.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The codec is always printed through sanitize, and qualities only when non-empty. A codec "x"
    // with no qualities prints SubscribedCodec{codec=x}.
    result += """codec=${sanitize(codec)}"""
    if (qualities.isNotEmpty()) result += """qualities=$qualities"""
    return result.joinToString(prefix = "SubscribedCodec{", separator = ", ", postfix = "}")
  }

  fun copy(
    codec: String = this.codec,
    qualities: List<SubscribedQuality> = this.qualities,
    unknownFields: ByteString = this.unknownFields,
  ): SubscribedCodec = SubscribedCodec(codec, qualities, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SubscribedCodec> = object : ProtoAdapter<SubscribedCodec>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscribedCodec::class, 
      "type.googleapis.com/livekit.SubscribedCodec",
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(`value`: SubscribedCodec): Int {
        var size = value.unknownFields.size
        // Adds tag 1 only when the codec is non-empty. The repeated qualities contribute nothing
        // for an empty list.
        if (value.codec != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.codec)
        size += SubscribedQuality.ADAPTER.asRepeated().encodedSizeWithTag(2, value.qualities)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SubscribedCodec) {
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
        SubscribedQuality.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.qualities)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its output from the end, so fields go in the opposite order to
      // the forward encoder. Both produce tag 1, tag 2, then unknown bytes.
      override fun encode(writer: ReverseProtoWriter, `value`: SubscribedCodec) {
        writer.writeBytes(value.unknownFields)
        SubscribedQuality.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.qualities)
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
      }

      override fun decode(reader: ProtoReader): SubscribedCodec {
        var codec: String = ""
        val qualities = mutableListOf<SubscribedQuality>()
        // Loops over tags until the message ends and returns the bytes captured by
        // readUnknownField. A repeated tag 1 overwrites the codec, so the last one wins, while
        // each tag 2 appends an entry.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> codec = ProtoAdapter.STRING.decode(reader)
            2 -> qualities.add(SubscribedQuality.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscribedCodec(
          codec = codec,
          qualities = qualities,
          unknownFields = unknownFields
        )
      }

      // Each quality entry is redacted through its own adapter and unknown bytes are dropped. The
      // codec string is kept unchanged.
      override fun redact(`value`: SubscribedCodec): SubscribedCodec = value.copy(
        qualities = value.qualities.redactElements(SubscribedQuality.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
