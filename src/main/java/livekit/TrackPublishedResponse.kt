/*
 * Models a proto3 message that pairs a string cid with an optional TrackInfo, and moves it to and
 * from protobuf bytes through the companion ADAPTER. The adapter's encodedSize, both encode
 * methods and decode agree on tag 1 for cid and tag 2 for track. Fields at their default value are
 * skipped on the wire. Tags the decoder does not know are kept as unknownFields and written back
 * on encode. Instances are immutable, copy builds changed versions, and equals and hashCode also
 * compare the retained unknown bytes.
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

public class TrackPublishedResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val cid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "livekit.TrackInfo#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val track: TrackInfo? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackPublishedResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Calling this always throws, so use copy to get an instance with changed fields.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TrackPublishedResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (cid != other.cid) return false
    if (track != other.track) return false
    return true
  }

  /**
   * The result is stored in the base class field, where zero means not yet computed. A message
   * whose hash really is zero is recomputed on each call and gets the same value each time.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + cid.hashCode()
      result = result * 37 + (track?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // cid is always listed, even when empty, while track appears only when set; unknownFields are
    // never printed.
    result += """cid=${sanitize(cid)}"""
    if (track != null) result += """track=$track"""
    return result.joinToString(prefix = "TrackPublishedResponse{", separator = ", ", postfix = "}")
  }

  public fun copy(
    cid: String = this.cid,
    track: TrackInfo? = this.track,
    unknownFields: ByteString = this.unknownFields,
  ): TrackPublishedResponse = TrackPublishedResponse(cid, track, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrackPublishedResponse> = object :
        ProtoAdapter<TrackPublishedResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      TrackPublishedResponse::class, 
      "type.googleapis.com/livekit.TrackPublishedResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: TrackPublishedResponse): Int {
        var size = value.unknownFields.size
        // An empty cid adds no bytes, matching encode, so the computed size equals the bytes
        // actually written.
        if (value.cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.cid)
        if (value.track != null) size += TrackInfo.ADAPTER.encodedSizeWithTag(2, value.track)
        return size
      }

      override fun encode(writer: ProtoWriter, value: TrackPublishedResponse) {
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.cid)
        if (value.track != null) TrackInfo.ADAPTER.encodeWithTag(writer, 2, value.track)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields go in last-to-first: unknown
      // bytes, then track, then cid. This yields the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: TrackPublishedResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.track != null) TrackInfo.ADAPTER.encodeWithTag(writer, 2, value.track)
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.cid)
      }

      override fun decode(reader: ProtoReader): TrackPublishedResponse {
        var cid: String = ""
        var track: TrackInfo? = null
        // forEachTag reads to the end of the message and returns the bytes of every tag passed to
        // readUnknownField. If tag 1 or 2 repeats, the last value read replaces the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> cid = ProtoAdapter.STRING.decode(reader)
            2 -> track = TrackInfo.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TrackPublishedResponse(
          cid = cid,
          track = track,
          unknownFields = unknownFields
        )
      }

      // Clears unknownFields and passes track through TrackInfo's own redact, while cid is kept
      // unchanged.
      override fun redact(value: TrackPublishedResponse): TrackPublishedResponse = value.copy(
        track = value.track?.let(TrackInfo.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
