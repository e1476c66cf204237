/*
 * Models a proto3 message that carries one track sid string, and converts it to and from wire
 * bytes through the shared ADAPTER in its companion. decode builds a fresh instance, while encode
 * and encodedSize read the same fields back out. Unknown field bytes ride along in the instance,
 * so a decode followed by an encode keeps them. Instances are immutable, and copy produces changed
 * versions.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * An empty track_sid is the proto3 default, so it is never written to the wire and an absent tag
 * decodes back as "".
 */
public class TrackUnpublishedResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "trackSid",
    schemaIndex = 0,
  )
  public val track_sid: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackUnpublishedResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; Kotlin callers build instances with the constructor or with copy instead of a
   * builder.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TrackUnpublishedResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    return true
  }

  /**
   * The hash is cached in the inherited hashCode field, where 0 means not yet computed; a hash
   * that works out to 0 is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    return result.joinToString(prefix = "TrackUnpublishedResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(track_sid: String = this.track_sid, unknownFields: ByteString =
      this.unknownFields): TrackUnpublishedResponse =
      TrackUnpublishedResponse(track_sid, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrackUnpublishedResponse> = object :
        ProtoAdapter<TrackUnpublishedResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      TrackUnpublishedResponse::class, 
      "type.googleapis.com/livekit.TrackUnpublishedResponse", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Size is the unknown bytes plus, for a nonempty sid, one key byte, a length prefix and the
      // UTF-8 bytes, so "TR_1" adds 1 + 1 + 4 = 6.
      public override fun encodedSize(`value`: TrackUnpublishedResponse): Int {
        var size = value.unknownFields.size
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: TrackUnpublishedResponse): Unit {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so writing unknown fields first and tag
      // 1 last leaves tag 1 ahead of the unknown bytes, as in the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: TrackUnpublishedResponse):
          Unit {
        writer.writeBytes(value.unknownFields)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      public override fun decode(reader: ProtoReader): TrackUnpublishedResponse {
        var track_sid: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each occurrence overwrites the previous one, so the
            // last one wins.
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TrackUnpublishedResponse(
          track_sid = track_sid,
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped; track_sid is kept unchanged.
      public override fun redact(`value`: TrackUnpublishedResponse): TrackUnpublishedResponse =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
