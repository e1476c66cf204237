/*
 * Carries a list of SpeakerInfo entries as a proto3 message under repeated tag 1, with a companion
 * ProtoAdapter that hands each element to SpeakerInfo.ADAPTER. Each speaker is written as its own
 * length-delimited record under tag 1, and decode appends one entry per such record in the order
 * read. Unknown tags are kept as raw bytes and written after the speakers, so they pass through a
 * decode and re-encode. Redaction and size both walk the list element by element through
 * SpeakerInfo.ADAPTER.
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

public class SpeakersChanged(
  speakers: List<SpeakerInfo> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SpeakersChanged, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "livekit.SpeakerInfo#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  /**
   * The list is stored through immutableCopyOf, and this stored list is what equals, hashCode,
   * encode and toString read.
   */
  public val speakers: List<SpeakerInfo> = immutableCopyOf("speakers", speakers)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SpeakersChanged) return false
    if (unknownFields != other.unknownFields) return false
    // List equality compares element by element with SpeakerInfo.equals, so the same speakers in a
    // different order are not equal.
    if (speakers != other.speakers) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // The list hash mixes each element's hash in order, and each SpeakerInfo caches its own.
      result = result * 37 + speakers.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, so it prints as SpeakersChanged{}.
    if (speakers.isNotEmpty()) result += """speakers=$speakers"""
    return result.joinToString(prefix = "SpeakersChanged{", separator = ", ", postfix = "}")
  }

  public fun copy(speakers: List<SpeakerInfo> = this.speakers, unknownFields: ByteString =
      this.unknownFields): SpeakersChanged = SpeakersChanged(speakers, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SpeakersChanged> = object : ProtoAdapter<SpeakersChanged>(
      FieldEncoding.LENGTH_DELIMITED, 
      SpeakersChanged::class, 
      "type.googleapis.com/livekit.SpeakersChanged", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(`value`: SpeakersChanged): Int {
        var size = value.unknownFields.size
        // Each element adds its own tag and length prefix: two speakers with only sid "abc"
        // (5-byte bodies) add 2 × (1 + 1 + 5) = 14 bytes, while an empty list adds 0.
        size += SpeakerInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.speakers)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SpeakersChanged): Unit {
        SpeakerInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.speakers)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: SpeakersChanged): Unit {
        // unknownFields goes in first because the reverse writer fills from the back, leaving them
        // after the speakers as in the forward encode.
        writer.writeBytes(value.unknownFields)
        SpeakerInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.speakers)
      }

      public override fun decode(reader: ProtoReader): SpeakersChanged {
        val speakers = mutableListOf<SpeakerInfo>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // SpeakerInfo.ADAPTER reads one nested record per tag 1, so the list order follows the
            // order of the records on the wire.
            1 -> speakers.add(SpeakerInfo.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SpeakersChanged(
          speakers = speakers,
          unknownFields = unknownFields
        )
      }

      // Each speaker is redacted through SpeakerInfo.ADAPTER, which only clears its unknownFields,
      // so sid, level and active all stay.
      public override fun redact(`value`: SpeakersChanged): SpeakersChanged = value.copy(
        speakers = value.speakers.redactElements(SpeakerInfo.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
