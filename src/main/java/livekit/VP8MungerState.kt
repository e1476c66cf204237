/*
 * Holds a VP8 munger's state as an immutable proto3 message and converts it to and from protobuf
 * bytes with Wire. The fields are three last-seen counters (picture id, TL0 picture index and key
 * index) and four flags marking which of them are in use. The companion ADAPTER measures, encodes,
 * decodes and redacts instances. A field left at 0 or false is never written, and decoding turns
 * an absent field back into that default. Tags the adapter does not know are kept in unknownFields
 * and written back out, so values change only through copy.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Each property maps to one proto tag from 1 to 7. last_tl0_pic_idx and last_key_idx are UINT32 on
 * the wire but sit in a signed Kotlin Int, so a wire value above Int.MAX_VALUE reads back
 * negative.
 */
public class VP8MungerState(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "extLastPictureId",
    schemaIndex = 0,
  )
  public val ext_last_picture_id: Int = 0,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "pictureIdUsed",
    schemaIndex = 1,
  )
  public val picture_id_used: Boolean = false,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "lastTl0PicIdx",
    schemaIndex = 2,
  )
  public val last_tl0_pic_idx: Int = 0,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "tl0PicIdxUsed",
    schemaIndex = 3,
  )
  public val tl0_pic_idx_used: Boolean = false,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "tidUsed",
    schemaIndex = 4,
  )
  public val tid_used: Boolean = false,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "lastKeyIdx",
    schemaIndex = 5,
  )
  public val last_key_idx: Int = 0,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "keyIdxUsed",
    schemaIndex = 6,
  )
  public val key_idx_used: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<VP8MungerState, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws, so Kotlin callers build changed states with copy instead.
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // unknownFields takes part in the comparison, so two states with the same seven fields but
  // different retained unknown bytes are not equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is VP8MungerState) return false
    if (unknownFields != other.unknownFields) return false
    if (ext_last_picture_id != other.ext_last_picture_id) return false
    if (picture_id_used != other.picture_id_used) return false
    if (last_tl0_pic_idx != other.last_tl0_pic_idx) return false
    if (tl0_pic_idx_used != other.tl0_pic_idx_used) return false
    if (tid_used != other.tid_used) return false
    if (last_key_idx != other.last_key_idx) return false
    if (key_idx_used != other.key_idx_used) return false
    return true
  }

  override fun hashCode(): Int {
    // The result is cached in the inherited hashCode property, and 0 means not yet computed. A
    // state whose hash really works out to 0 is therefore recomputed on every call.
    var result = hashCode
    if (result == 0) {
      // Each step multiplies the running value by 37 before adding the next field's hash, so field
      // order matters: swapping the values of two Int fields generally changes the result.
      result = unknownFields.hashCode()
      result = result * 37 + ext_last_picture_id.hashCode()
      result = result * 37 + picture_id_used.hashCode()
      result = result * 37 + last_tl0_pic_idx.hashCode()
      result = result * 37 + tl0_pic_idx_used.hashCode()
      result = result * 37 + tid_used.hashCode()
      result = result * 37 + last_key_idx.hashCode()
      result = result * 37 + key_idx_used.hashCode()
      hashCode = result
    }
    return result
  }

  // Lists all seven fields in declaration order and leaves out unknownFields. A default instance
  // prints as VP8MungerState{ext_last_picture_id=0, picture_id_used=false, ...}, with the
  // remaining fields also at 0 or false.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """ext_last_picture_id=$ext_last_picture_id"""
    result += """picture_id_used=$picture_id_used"""
    result += """last_tl0_pic_idx=$last_tl0_pic_idx"""
    result += """tl0_pic_idx_used=$tl0_pic_idx_used"""
    result += """tid_used=$tid_used"""
    result += """last_key_idx=$last_key_idx"""
    result += """key_idx_used=$key_idx_used"""
    return result.joinToString(prefix = "VP8MungerState{", separator = ", ", postfix = "}")
  }

  // Any argument not passed keeps the current value, including unknownFields, so a copy still
  // carries the unknown bytes it was decoded with.
  public fun copy(
    ext_last_picture_id: Int = this.ext_last_picture_id,
    picture_id_used: Boolean = this.picture_id_used,
    last_tl0_pic_idx: Int = this.last_tl0_pic_idx,
    tl0_pic_idx_used: Boolean = this.tl0_pic_idx_used,
    tid_used: Boolean = this.tid_used,
    last_key_idx: Int = this.last_key_idx,
    key_idx_used: Boolean = this.key_idx_used,
    unknownFields: ByteString = this.unknownFields,
  ): VP8MungerState = VP8MungerState(ext_last_picture_id, picture_id_used, last_tl0_pic_idx,
      tl0_pic_idx_used, tid_used, last_key_idx, key_idx_used, unknownFields)

  public companion object {
    private const val serialVersionUID: Long = 0L

    // Length-delimited adapter for proto3. Its type URL identifies this message when it is packed
    // into a protobuf Any.
    @JvmField
    public val ADAPTER: ProtoAdapter<VP8MungerState> = object : ProtoAdapter<VP8MungerState>(
      FieldEncoding.LENGTH_DELIMITED, 
      VP8MungerState::class, 
      "type.googleapis.com/livekit.VP8MungerState", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Starts from the raw length of unknownFields and adds tag plus value size only for
      // non-default fields. For example, ext_last_picture_id = 300 costs 1 key byte plus a 2-byte
      // varint, so 3 bytes, and picture_id_used = true adds 2, giving 5. A negative INT32 is
      // sign-extended to a 10-byte varint, so -1 costs 11 bytes. The skip conditions must match
      // both encode methods, because this size becomes the length prefix when the message is
      // nested.
      override fun encodedSize(value: VP8MungerState): Int {
        var size = value.unknownFields.size
        if (value.ext_last_picture_id != 0) size +=
            ProtoAdapter.INT32.encodedSizeWithTag(1, value.ext_last_picture_id)
        if (value.picture_id_used != false) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(2, value.picture_id_used)
        if (value.last_tl0_pic_idx != 0) size +=
            ProtoAdapter.UINT32.encodedSizeWithTag(3, value.last_tl0_pic_idx)
        if (value.tl0_pic_idx_used != false) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(4, value.tl0_pic_idx_used)
        if (value.tid_used != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.tid_used)
        if (value.last_key_idx != 0) size +=
            ProtoAdapter.UINT32.encodedSizeWithTag(6, value.last_key_idx)
        if (value.key_idx_used != false) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(7, value.key_idx_used)
        return size
      }

      // Writes known tags in ascending order and appends the retained unknown bytes last.
      override fun encode(writer: ProtoWriter, value: VP8MungerState) {
        if (value.ext_last_picture_id != 0)
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.ext_last_picture_id)
        if (value.picture_id_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.picture_id_used)
        if (value.last_tl0_pic_idx != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.last_tl0_pic_idx)
        if (value.tl0_pic_idx_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.tl0_pic_idx_used)
        if (value.tid_used != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.tid_used)
        if (value.last_key_idx != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.last_key_idx)
        if (value.key_idx_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.key_idx_used)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end backwards. Writing unknownFields first
      // and then the tags from 7 down to 1 therefore produces the same byte layout as the forward
      // encoder.
      override fun encode(writer: ReverseProtoWriter, value: VP8MungerState) {
        writer.writeBytes(value.unknownFields)
        if (value.key_idx_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.key_idx_used)
        if (value.last_key_idx != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.last_key_idx)
        if (value.tid_used != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.tid_used)
        if (value.tl0_pic_idx_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.tl0_pic_idx_used)
        if (value.last_tl0_pic_idx != 0)
            ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.last_tl0_pic_idx)
        if (value.picture_id_used != false)
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.picture_id_used)
        if (value.ext_last_picture_id != 0)
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.ext_last_picture_id)
      }

      // Every local starts at its proto3 default, so a field missing from the input stays 0 or
      // false. If a tag appears more than once, each read overwrites the previous one and the last
      // value wins.
      override fun decode(reader: ProtoReader): VP8MungerState {
        var ext_last_picture_id: Int = 0
        var picture_id_used: Boolean = false
        var last_tl0_pic_idx: Int = 0
        var tl0_pic_idx_used: Boolean = false
        var tid_used: Boolean = false
        var last_key_idx: Int = 0
        var key_idx_used: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> ext_last_picture_id = ProtoAdapter.INT32.decode(reader)
            2 -> picture_id_used = ProtoAdapter.BOOL.decode(reader)
            3 -> last_tl0_pic_idx = ProtoAdapter.UINT32.decode(reader)
            4 -> tl0_pic_idx_used = ProtoAdapter.BOOL.decode(reader)
            5 -> tid_used = ProtoAdapter.BOOL.decode(reader)
            6 -> last_key_idx = ProtoAdapter.UINT32.decode(reader)
            7 -> key_idx_used = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return VP8MungerState(
          ext_last_picture_id = ext_last_picture_id,
          picture_id_used = picture_id_used,
          last_tl0_pic_idx = last_tl0_pic_idx,
          tl0_pic_idx_used = tl0_pic_idx_used,
          tid_used = tid_used,
          last_key_idx = last_key_idx,
          key_idx_used = key_idx_used,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are cleared. No field is marked as redacted, so all seven values
      // survive.
      override fun redact(value: VP8MungerState): VP8MungerState = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
