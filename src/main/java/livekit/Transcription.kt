/*
 * Models a proto3 transcription message holding a participant identity, a track id and an ordered
 * list of TranscriptionSegment values, with a companion ADAPTER that turns it into wire bytes and
 * back. Empty strings are skipped on encode. Segments are handed one by one to
 * TranscriptionSegment.ADAPTER, so nested encoding, decoding and redaction all go through that
 * adapter. Unknown field bytes captured on decode stay in the instance and are written back after
 * the known fields. Equality and hashing cover all three fields plus the unknown bytes.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Field tags start at 2, and tag 1 has no case in decode, so a tag 1 on the wire ends up in
 * unknownFields.
 */
public class Transcription(
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "transcribedParticipantIdentity",
    schemaIndex = 0,
  )
  public val transcribed_participant_identity: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "trackId",
    schemaIndex = 1,
  )
  public val track_id: String = "",
  segments: List<TranscriptionSegment> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Transcription, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 4,
    adapter = "livekit.TranscriptionSegment#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 2,
  )
  /**
   * The stored property is the result of immutableCopyOf, not the argument list itself, and equals
   * compares it element by element in order.
   */
  public val segments: List<TranscriptionSegment> = immutableCopyOf("segments", segments)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Transcription) return false
    if (unknownFields != other.unknownFields) return false
    if (transcribed_participant_identity != other.transcribed_participant_identity) return false
    if (track_id != other.track_id) return false
    if (segments != other.segments) return false
    return true
  }

  /**
   * Each step folds one field in as result * 37 + fieldHash, in declaration order. The value is
   * cached in hashCode, with 0 meaning not yet computed.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + transcribed_participant_identity.hashCode()
      result = result * 37 + track_id.hashCode()
      result = result * 37 + segments.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """transcribed_participant_identity=${sanitize(transcribed_participant_identity)}"""
    result += """track_id=${sanitize(track_id)}"""
    // An empty segments list is left out of the text, while both strings always appear, even when
    // they are empty.
    if (segments.isNotEmpty()) result += """segments=$segments"""
    return result.joinToString(prefix = "Transcription{", separator = ", ", postfix = "}")
  }

  public fun copy(
    transcribed_participant_identity: String = this.transcribed_participant_identity,
    track_id: String = this.track_id,
    segments: List<TranscriptionSegment> = this.segments,
    unknownFields: ByteString = this.unknownFields,
  ): Transcription = Transcription(transcribed_participant_identity, track_id, segments,
      unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Transcription> = object : ProtoAdapter<Transcription>(
      FieldEncoding.LENGTH_DELIMITED, 
      Transcription::class, 
      "type.googleapis.com/livekit.Transcription", 
      PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: Transcription): Int {
        var size = value.unknownFields.size
        if (value.transcribed_participant_identity != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.transcribed_participant_identity)
        if (value.track_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.track_id)
        // The repeated adapter sums one tagged, length-prefixed entry per segment, so an empty
        // list adds 0 bytes.
        size += TranscriptionSegment.ADAPTER.asRepeated().encodedSizeWithTag(4, value.segments)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: Transcription): Unit {
        if (value.transcribed_participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.transcribed_participant_identity)
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.track_id)
        TranscriptionSegment.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.segments)
        writer.writeBytes(value.unknownFields)
      }

      // Steps run in reverse tag order because the reverse writer prepends. The final output
      // therefore holds tags 2, 3 and 4, followed by the unknown bytes, the same order as the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: Transcription): Unit {
        writer.writeBytes(value.unknownFields)
        TranscriptionSegment.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.segments)
        if (value.track_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.track_id)
        if (value.transcribed_participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.transcribed_participant_identity)
      }

      public override fun decode(reader: ProtoReader): Transcription {
        var transcribed_participant_identity: String = ""
        var track_id: String = ""
        val segments = mutableListOf<TranscriptionSegment>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            2 -> transcribed_participant_identity = ProtoAdapter.STRING.decode(reader)
            3 -> track_id = ProtoAdapter.STRING.decode(reader)
            // Each tag 4 occurrence decodes one segment and appends it, so segment order follows
            // wire order. A repeated tag 2 or 3 keeps only its last value.
            4 -> segments.add(TranscriptionSegment.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return Transcription(
          transcribed_participant_identity = transcribed_participant_identity,
          track_id = track_id,
          segments = segments,
          unknownFields = unknownFields
        )
      }

      // Each segment is passed through its own adapter's redact, and unknown bytes are dropped;
      // the two string fields are kept unchanged.
      public override fun redact(`value`: Transcription): Transcription = value.copy(
        segments = value.segments.redactElements(TranscriptionSegment.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
