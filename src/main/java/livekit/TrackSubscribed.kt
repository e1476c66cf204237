/*
 * Models a proto3 message holding a single track_sid string, and converts it to and from protobuf
 * bytes through the companion ADAPTER. The field uses tag 1, is left off the wire when empty, and
 * is named trackSid in JSON. Tags the decoder does not recognise are kept in unknownFields and
 * written back after field 1 on encode. equals and hashCode cover both track_sid and those unknown
 * bytes, and copy derives changed instances.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

public class TrackSubscribed(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "trackSid",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val track_sid: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackSubscribed, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws an AssertionError, so change fields through copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TrackSubscribed) return false
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    return true
  }

  /**
   * Computed as unknownFields.hashCode() * 37 + track_sid.hashCode() and stored in the base class
   * field, where zero marks it as not yet computed, so later calls reuse it.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    return result.joinToString(prefix = "TrackSubscribed{", separator = ", ", postfix = "}")
  }

  public fun copy(track_sid: String = this.track_sid, unknownFields: ByteString = this.unknownFields):
      TrackSubscribed = TrackSubscribed(track_sid, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrackSubscribed> = object : ProtoAdapter<TrackSubscribed>(
      FieldEncoding.LENGTH_DELIMITED, 
      TrackSubscribed::class, 
      "type.googleapis.com/livekit.TrackSubscribed", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: TrackSubscribed): Int {
        var size = value.unknownFields.size
        // An empty track_sid adds nothing, so a default message with no unknown fields has an
        // encoded size of zero.
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        return size
      }

      override fun encode(writer: ProtoWriter, value: TrackSubscribed) {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds output from the end backward, so the unknown bytes go in first
      // in order to land after field 1.
      override fun encode(writer: ReverseProtoWriter, value: TrackSubscribed) {
        writer.writeBytes(value.unknownFields)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      override fun decode(reader: ProtoReader): TrackSubscribed {
        var track_sid: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 occurs more than once, the last value read wins.
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TrackSubscribed(
          track_sid = track_sid,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields are dropped, and track_sid stays in the result unchanged.
      override fun redact(value: TrackSubscribed): TrackSubscribed = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
