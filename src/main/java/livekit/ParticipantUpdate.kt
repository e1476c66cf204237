/*
 * Wraps a list of ParticipantInfo messages as one protobuf message, with a Wire adapter that
 * sizes, encodes, decodes and redacts it. Each list element is a separate tag-1 field, and sizing,
 * writing and reading of an element are delegated to ParticipantInfo.ADAPTER. Decoding appends
 * elements in wire order and keeps unrecognised tags as unknownFields. Encode writes those unknown
 * fields back after the list. Equality and the cached hash cover the list and the unknown fields.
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
import okio.ByteString

public class ParticipantUpdate(
  participants: List<ParticipantInfo> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantUpdate, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "livekit.ParticipantInfo#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  public val participants: List<ParticipantInfo> =
      immutableCopyOf("participants", participants)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ParticipantUpdate) return false
    if (unknownFields != other.unknownFields) return false
    if (participants != other.participants) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once into the inherited cache field, then reused; a computed value of
    // zero looks uncached and is recomputed.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participants.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // With an empty list this prints ParticipantUpdate{}; the elements print through their own
    // toString, and no sanitize step is applied to them.
    if (participants.isNotEmpty()) result += """participants=$participants"""
    return result.joinToString(prefix = "ParticipantUpdate{", separator = ", ", postfix = "}")
  }

  public fun copy(participants: List<ParticipantInfo> = this.participants,
      unknownFields: ByteString = this.unknownFields): ParticipantUpdate =
      ParticipantUpdate(participants, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ParticipantUpdate> = object :
        ProtoAdapter<ParticipantUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      ParticipantUpdate::class, 
      "type.googleapis.com/livekit.ParticipantUpdate", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(value: ParticipantUpdate): Int {
        var size = value.unknownFields.size
        // Each element costs a tag byte, a length varint and its own encoded size, so an element
        // that encodes to 10 bytes adds 1 + 1 + 10 = 12; an empty list adds nothing.
        size += ParticipantInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.participants)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ParticipantUpdate) {
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.participants)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: ParticipantUpdate) {
        // The reverse writer builds from the end, so unknown fields go in first to land last,
        // leaving the list in the same order as the forward encode.
        writer.writeBytes(value.unknownFields)
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.participants)
      }

      public override fun decode(reader: ProtoReader): ParticipantUpdate {
        val participants = mutableListOf<ParticipantInfo>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 occurrence decodes one nested ParticipantInfo and appends it, so list
            // order matches the order on the wire.
            1 -> participants.add(ParticipantInfo.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ParticipantUpdate(
          participants = participants,
          unknownFields = unknownFields
        )
      }

      // Redaction goes one level deeper here: each participant is passed through
      // ParticipantInfo.ADAPTER's redaction before this message's own unknown fields are cleared.
      public override fun redact(value: ParticipantUpdate): ParticipantUpdate = value.copy(
        participants = value.participants.redactElements(ParticipantInfo.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
