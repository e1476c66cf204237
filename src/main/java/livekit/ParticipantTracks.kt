/*
 * Models a protobuf message that pairs one participant sid with a list of track sids. It also
 * supplies the Wire adapter that sizes, writes, reads and redacts that message. Instances are
 * immutable: equality and the cached hash compare unknownFields plus both fields, and copy builds
 * a new instance. Encoding leaves out an empty participant_sid because it is the proto3 default.
 * Any unknown fields kept from decoding are written back after the known ones, so they survive a
 * round trip.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * * participant to tracks mapping
 */
public class ParticipantTracks(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "participantSid",
    schemaIndex = 0,
  )
  public val participant_sid: String = "",
  track_sids: List<String> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantTracks, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    jsonName = "trackSids",
    schemaIndex = 1,
  )
  public val track_sids: List<String> = immutableCopyOf("track_sids", track_sids)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Kotlin callers cannot see this method, and any call throws AssertionError, so build changed
   * values with the constructor or copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ParticipantTracks) return false
    if (unknownFields != other.unknownFields) return false
    if (participant_sid != other.participant_sid) return false
    if (track_sids != other.track_sids) return false
    return true
  }

  public override fun hashCode(): Int {
    // hashCode is a cache field inherited from Message, where zero means not yet computed; a
    // message whose real hash is zero is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_sid.hashCode()
      result = result * 37 + track_sids.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // participant_sid is listed even when empty, while track_sids appears only when the list has
    // elements; both values pass through sanitize before being joined.
    result += """participant_sid=${sanitize(participant_sid)}"""
    if (track_sids.isNotEmpty()) result += """track_sids=${sanitize(track_sids)}"""
    return result.joinToString(prefix = "ParticipantTracks{", separator = ", ", postfix = "}")
  }

  public fun copy(
    participant_sid: String = this.participant_sid,
    track_sids: List<String> = this.track_sids,
    unknownFields: ByteString = this.unknownFields,
  ): ParticipantTracks = ParticipantTracks(participant_sid, track_sids, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ParticipantTracks> = object : ProtoAdapter<ParticipantTracks>(
      FieldEncoding.LENGTH_DELIMITED, 
      ParticipantTracks::class, 
      "type.googleapis.com/livekit.ParticipantTracks", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(value: ParticipantTracks): Int {
        var size = value.unknownFields.size
        // The sid is skipped when empty, matching encode; otherwise it costs a tag byte, a length
        // varint and the UTF-8 bytes, so "PA" adds 1 + 1 + 2 = 4.
        if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_sid)
        // Each list element is sized as its own tag-2 field, so an empty list adds nothing.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.track_sids)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: ParticipantTracks) {
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.track_sids)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: ParticipantTracks) {
        // ReverseProtoWriter fills from the end, so these steps run opposite to the forward encode
        // and still produce field 1, then the field 2 entries, then unknown fields.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.track_sids)
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
      }

      public override fun decode(reader: ProtoReader): ParticipantTracks {
        var participant_sid: String = ""
        val track_sids = mutableListOf<String>()
        // forEachTag reads until the message ends and returns the bytes of every field handed to
        // readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each value overwrites the previous one, so the last
            // sid read is kept.
            1 -> participant_sid = ProtoAdapter.STRING.decode(reader)
            2 -> track_sids.add(ProtoAdapter.STRING.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ParticipantTracks(
          participant_sid = participant_sid,
          track_sids = track_sids,
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped; both sids are kept as they are, since neither field is
      // marked for redaction.
      public override fun redact(value: ParticipantTracks): ParticipantTracks = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
