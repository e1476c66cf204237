/*
 * Defines the immutable LiveKit protobuf message that pairs a track sid with a width and a height,
 * plus the Wire adapter that encodes, sizes, decodes and redacts it. Fields holding proto3
 * defaults ("" or 0) are left out of both encodedSize and encode, so those two must change
 * together. Fields the decoder does not recognize are kept in unknownFields and written after the
 * known fields. Equality, hashing and copy include unknownFields.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * width and height are uint32 on the wire but held in a Kotlin Int. A wire value above
 * Int.MAX_VALUE therefore appears here as a negative number.
 */
class UpdateLocalVideoTrack(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "trackSid",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val track_sid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val width: Int = 0,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val height: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateLocalVideoTrack, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdateLocalVideoTrack) return false
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    if (width != other.width) return false
    if (height != other.height) return false
    return true
  }

  /**
   * The hash is cached in the inherited hashCode field. The value 0 means "not yet computed", so a
   * real hash of 0 is simply recomputed on each call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      result = result * 37 + width.hashCode()
      result = result * 37 + height.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * All three fields are printed, even when they hold 0 or an empty string, unlike the encoder,
   * which skips those values.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    result += """width=$width"""
    result += """height=$height"""
    return result.joinToString(prefix = "UpdateLocalVideoTrack{", separator = ", ", postfix = "}")
  }

  fun copy(
    track_sid: String = this.track_sid,
    width: Int = this.width,
    height: Int = this.height,
    unknownFields: ByteString = this.unknownFields
  ): UpdateLocalVideoTrack = UpdateLocalVideoTrack(track_sid, width, height, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateLocalVideoTrack> = object : ProtoAdapter<UpdateLocalVideoTrack>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateLocalVideoTrack::class, 
      "type.googleapis.com/livekit.UpdateLocalVideoTrack", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: UpdateLocalVideoTrack): Int {
        var size = value.unknownFields.size
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        // A zero width adds nothing. A width of 640 adds 3 bytes: one byte for the tag-2 varint
        // key and two bytes for the varint 640, which is above 127 but at most 16383.
        if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.width)
        if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.height)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateLocalVideoTrack) {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.width)
        if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.height)
        // Unknown bytes go after the known fields, unchanged and in the order they were read.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer prepends, so writing height, then width, then track_sid yields bytes
      // ordered tag 1, 2, 3, followed by the unknown bytes.
      override fun encode(writer: ReverseProtoWriter, value: UpdateLocalVideoTrack) {
        writer.writeBytes(value.unknownFields)
        if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.height)
        if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.width)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      override fun decode(reader: ProtoReader): UpdateLocalVideoTrack {
        var track_sid: String = ""
        var width: Int = 0
        var height: Int = 0
        // Fields missing from the input keep their defaults. A repeated tag keeps the last value
        // read. Any other tag is collected into unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            2 -> width = ProtoAdapter.UINT32.decode(reader)
            3 -> height = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdateLocalVideoTrack(
          track_sid = track_sid,
          width = width,
          height = height,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps track_sid, width and height, and only clears the unknown bytes.
      override fun redact(value: UpdateLocalVideoTrack): UpdateLocalVideoTrack = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
