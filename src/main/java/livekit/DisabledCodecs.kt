/*
 * Carries two lists of Codec messages, codecs under tag 1 and publish under tag 2, as an immutable
 * proto3 message that the companion ADAPTER reads and writes. decode collects each list in wire
 * order and keeps unrecognised tags in unknownFields. encodedSize and both encode methods write
 * the lists back, with those unknown bytes after them. redact runs each element through
 * Codec.ADAPTER's own redaction.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

class DisabledCodecs(
  codecs: List<Codec> = emptyList(),
  publish: List<Codec> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DisabledCodecs, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "livekit.Codec#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  /**
   * Each tag 1 record on the wire becomes one element, in the order read; an empty list writes
   * nothing.
   */
  val codecs: List<Codec> = immutableCopyOf("codecs", codecs)

  @field:WireField(
    tag = 2,
    adapter = "livekit.Codec#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 1,
  )
  val publish: List<Codec> = immutableCopyOf("publish", publish)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing =
      throw AssertionError(
          "Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DisabledCodecs) return false
    // Unknown bytes count toward equality, so two messages with equal lists but different
    // unrecognised fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (codecs != other.codecs) return false
    if (publish != other.publish) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    // 0 means not yet computed, and the result is cached in the inherited hashCode field. The list
    // hashes depend on element order.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + codecs.hashCode()
      result = result * 37 + publish.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (codecs.isNotEmpty()) result += """codecs=$codecs"""
    if (publish.isNotEmpty()) result += """publish=$publish"""
    // Empty lists are left out, so a message with both lists empty prints as DisabledCodecs{}.
    return result.joinToString(prefix = "DisabledCodecs{", separator = ", ", postfix = "}")
  }

  fun copy(
    codecs: List<Codec> = this.codecs,
    publish: List<Codec> = this.publish,
    unknownFields: ByteString = this.unknownFields,
  ): DisabledCodecs = DisabledCodecs(codecs, publish, unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<DisabledCodecs> = object : ProtoAdapter<DisabledCodecs>(
      FieldEncoding.LENGTH_DELIMITED, 
      DisabledCodecs::class, 
      "type.googleapis.com/livekit.DisabledCodecs", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      override fun encodedSize(value: DisabledCodecs): Int {
        var size = value.unknownFields.size
        // Message elements are not packed: each one costs its own tag, length prefix and body, and
        // an empty list adds 0.
        size += Codec.ADAPTER.asRepeated().encodedSizeWithTag(1, value.codecs)
        size += Codec.ADAPTER.asRepeated().encodedSizeWithTag(2, value.publish)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DisabledCodecs) {
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.codecs)
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.publish)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: DisabledCodecs) {
        // The reverse writer fills from the end: unknown bytes, then tag 2, then tag 1. This gives
        // the same byte order as the forward encode.
        writer.writeBytes(value.unknownFields)
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.publish)
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.codecs)
      }

      override fun decode(reader: ProtoReader): DisabledCodecs {
        val codecs = mutableListOf<Codec>()
        val publish = mutableListOf<Codec>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 occurrence appends one decoded Codec. Tags 1 and 2 may interleave on the
            // wire, and each list keeps its own arrival order.
            1 -> codecs.add(Codec.ADAPTER.decode(reader))
            2 -> publish.add(Codec.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DisabledCodecs(
          codecs = codecs,
          publish = publish,
          unknownFields = unknownFields
        )
      }

      // Unlike a plain copy, this clears the unknown bytes and replaces every element in both
      // lists with Codec.ADAPTER's redacted form.
      override fun redact(value: DisabledCodecs): DisabledCodecs = value.copy(
        codecs = value.codecs.redactElements(Codec.ADAPTER),
        publish = value.publish.redactElements(Codec.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
