/*
 * Holds one speaker's sid, float level and active flag as an immutable proto3 message, with a
 * companion ProtoAdapter that turns it to and from protobuf bytes. Encoding skips any field left
 * at its default (empty string, 0f, false), so on decode an absent field keeps the default its
 * local variable starts with. Bytes under tags other than 1 to 3 are kept as unknownFields and
 * written back after the known fields, so they survive a decode and re-encode. equals, hashCode
 * and toString all read the same three fields plus unknownFields.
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

public class SpeakerInfo(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val sid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val level: Float = 0f,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val active: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SpeakerInfo, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, so a changed message has to be made with copy.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SpeakerInfo) return false
    if (unknownFields != other.unknownFields) return false
    if (sid != other.sid) return false
    if (level != other.level) return false
    if (active != other.active) return false
    return true
  }

  public override fun hashCode(): Int {
    // super.hashCode caches the hash, with 0 meaning not yet computed, so a message whose hash
    // really is 0 recomputes it on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + sid.hashCode()
      result = result * 37 + level.hashCode()
      result = result * 37 + active.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """sid=${sanitize(sid)}"""
    result += """level=$level"""
    result += """active=$active"""
    // All three fields are printed even when at their defaults, for example SpeakerInfo{sid=...,
    // level=0.5, active=true}, with sid passed through sanitize first.
    return result.joinToString(prefix = "SpeakerInfo{", separator = ", ", postfix = "}")
  }

  /**
   * Each argument left out keeps this message's current value, including unknownFields.
   */
  public fun copy(
    sid: String = this.sid,
    level: Float = this.level,
    active: Boolean = this.active,
    unknownFields: ByteString = this.unknownFields,
  ): SpeakerInfo = SpeakerInfo(sid, level, active, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SpeakerInfo> = object : ProtoAdapter<SpeakerInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      SpeakerInfo::class, 
      "type.googleapis.com/livekit.SpeakerInfo", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: SpeakerInfo): Int {
        var size = value.unknownFields.size
        // The size is one tag byte, a length varint and the UTF-8 bytes, so sid "abc" adds 1 + 1 +
        // 3 = 5.
        if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sid)
        // equals on a Float compares like boxed floats, so -0f counts as non-default and is
        // written while 0f is skipped; a written level adds 1 tag byte plus 4 data bytes.
        if (!value.level.equals(0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.level)
        // A true flag adds 2 bytes: the tag and one varint byte.
        if (value.active != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.active)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SpeakerInfo): Unit {
        if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
        if (!value.level.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.level)
        if (value.active != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.active)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: SpeakerInfo): Unit {
        // ReverseProtoWriter fills from the back, so writing unknownFields first and tags 3 to 1
        // next gives the same byte layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.active != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.active)
        if (!value.level.equals(0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.level)
        if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
      }

      public override fun decode(reader: ProtoReader): SpeakerInfo {
        var sid: String = ""
        var level: Float = 0f
        var active: Boolean = false
        // forEachTag reads each tag until the message ends and returns the bytes passed to
        // readUnknownField; if a tag repeats, the last value read wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sid = ProtoAdapter.STRING.decode(reader)
            2 -> level = ProtoAdapter.FLOAT.decode(reader)
            3 -> active = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SpeakerInfo(
          sid = sid,
          level = level,
          active = active,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is dropped; sid, level and active are kept as they are.
      public override fun redact(`value`: SpeakerInfo): SpeakerInfo = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
