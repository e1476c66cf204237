/*
 * Models a message carrying a sid string and a muted flag in proto3 form, and converts it to and
 * from bytes. The companion ADAPTER sizes, writes and reads the two fields, skipping an empty sid
 * and a false muted. Unrecognised tags are kept in unknownFields and written back out after the
 * known fields.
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
import okio.ByteString

class MuteTrackRequest(
  sid: String = "",
  muted: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<MuteTrackRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin callers and always throws AssertionError; changed values come from copy.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val sid: String = sid

  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  /**
   * false is the default and is never written, so a decoded message without tag 2 reads as not
   * muted.
   */
  val muted: Boolean = muted

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is MuteTrackRequest) return false
    // unknownFields take part in equality, so retained unrecognised bytes make otherwise equal
    // requests differ.
    if (unknownFields != other.unknownFields) return false
    if (sid != other.sid) return false
    if (muted != other.muted) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
   * computed 0 is recalculated on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + sid.hashCode()
      result = result * 37 + muted.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields always appear, even at their defaults; sid passes through sanitize.
    result += """sid=${sanitize(sid)}"""
    result += """muted=$muted"""
    return result.joinToString(prefix = "MuteTrackRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    sid: String = this.sid,
    muted: Boolean = this.muted,
    unknownFields: ByteString = this.unknownFields,
  ): MuteTrackRequest = MuteTrackRequest(sid, muted, unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<MuteTrackRequest> = object : ProtoAdapter<MuteTrackRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      MuteTrackRequest::class, 
      "type.googleapis.com/livekit.MuteTrackRequest", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Mirrors the checks in encode. For example, sid "t1" with muted true gives 4 bytes for sid
      // (tag, length, two chars) plus 2 for the bool (tag, value), so 6.
      override fun encodedSize(value: MuteTrackRequest): Int {
        var size = value.unknownFields.size
        if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sid)
        if (value.muted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.muted)
        return size
      }

      override fun encode(writer: ProtoWriter, value: MuteTrackRequest) {
        if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
        if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.muted)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing unknown bytes, then muted, then sid
      // produces the same order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: MuteTrackRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.muted)
        if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
      }

      // Missing tags leave the defaults in place. A repeated tag keeps its last value, and any
      // unlisted tag is stored as unknown bytes.
      override fun decode(reader: ProtoReader): MuteTrackRequest {
        var sid: String = ""
        var muted: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sid = ProtoAdapter.STRING.decode(reader)
            2 -> muted = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return MuteTrackRequest(
          sid = sid,
          muted = muted,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are cleared; sid and muted are kept unchanged.
      override fun redact(value: MuteTrackRequest): MuteTrackRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
