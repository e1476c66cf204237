/*
 * Holds a proto3 message with an enabled flag and two unsigned 32-bit bounds, min and max, plus
 * the raw bytes of any fields it does not recognize. The companion ADAPTER turns it into wire
 * bytes and back. encodedSize, both encode overloads and decode agree that a field equal to its
 * default (false or 0) is left off the wire and comes back as that default. Instances are
 * immutable: copy builds changed versions, and redact uses it to drop only the unknown bytes.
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
 * min and max are unsigned 32-bit on the wire but held in a signed Int, so a wire value of
 * 3000000000 reads back as a negative number.
 */
class PlayoutDelay(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val enabled: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val min: Int = 0,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val max: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PlayoutDelay, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws and is hidden from Kotlin callers, so changed values must be built with copy
   * instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PlayoutDelay) return false
    // Retained unknown bytes count toward equality, so two messages with the same three fields but
    // different unrecognized data are not equal.
    if (unknownFields != other.unknownFields) return false
    if (enabled != other.enabled) return false
    if (min != other.min) return false
    if (max != other.max) return false
    return true
  }

  override fun hashCode(): Int {
    // The base class caches the hash, with 0 meaning not yet computed; a hash that really is 0 is
    // simply recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + enabled.hashCode()
      result = result * 37 + min.hashCode()
      result = result * 37 + max.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """enabled=$enabled"""
    result += """min=$min"""
    result += """max=$max"""
    return result.joinToString(prefix = "PlayoutDelay{", separator = ", ", postfix = "}")
  }

  fun copy(
    enabled: Boolean = this.enabled,
    min: Int = this.min,
    max: Int = this.max,
    unknownFields: ByteString = this.unknownFields
  ): PlayoutDelay = PlayoutDelay(enabled, min, max, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PlayoutDelay> = object : ProtoAdapter<PlayoutDelay>(
      FieldEncoding.LENGTH_DELIMITED, 
      PlayoutDelay::class, 
      "type.googleapis.com/livekit.PlayoutDelay", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Must match the bytes encode writes exactly. For enabled=true, min=0, max=100 it is 2 bytes
      // for tag 1, nothing for min, and 2 bytes for tag 3 (100 fits one varint byte), giving 4
      // plus the unknown bytes.
      override fun encodedSize(value: PlayoutDelay): Int {
        var size = value.unknownFields.size
        if (value.enabled != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.enabled)
        if (value.min != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.min)
        if (value.max != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.max)
        return size
      }

      override fun encode(writer: ProtoWriter, value: PlayoutDelay) {
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.enabled)
        if (value.min != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.min)
        if (value.max != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.max)
        writer.writeBytes(value.unknownFields)
      }

      // This writer fills its buffer from the end backwards, so writing the unknown bytes first
      // and the tags in descending order yields the same layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: PlayoutDelay) {
        writer.writeBytes(value.unknownFields)
        if (value.max != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.max)
        if (value.min != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.min)
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.enabled)
      }

      // Fields start at their defaults, so an absent tag and an explicit default decode alike. A
      // tag that appears twice keeps its last value, and unmatched tags are collected by
      // forEachTag into unknownFields.
      override fun decode(reader: ProtoReader): PlayoutDelay {
        var enabled: Boolean = false
        var min: Int = 0
        var max: Int = 0
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> enabled = ProtoAdapter.BOOL.decode(reader)
            2 -> min = ProtoAdapter.UINT32.decode(reader)
            3 -> max = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PlayoutDelay(
          enabled = enabled,
          min = min,
          max = max,
          unknownFields = unknownFields
        )
      }

      // All three known fields survive redaction; only the unrecognized bytes are cleared.
      override fun redact(value: PlayoutDelay): PlayoutDelay = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
