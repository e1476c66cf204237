/*
 * Holds one optional unsigned frame-rate value as an immutable proto3 message, converted to and
 * from protobuf bytes by the companion ADAPTER. decode builds an instance from a ProtoReader, and
 * encodedSize with the two encode methods write it back. Unrecognised tags are kept in
 * unknownFields, so they survive a decode and encode round trip, and equals and hashCode compare
 * them as well.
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
import okio.ByteString

class DataTrackSubscriptionOptions(
  target_fps: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DataTrackSubscriptionOptions, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "targetFps",
    schemaIndex = 0,
  )
  /**
   * Null means absent, and then nothing is written for tag 1. A Kotlin Int holds the uint32 bits,
   * so a wire value above 2147483647 reads as negative; for example, 4294967295 becomes -1.
   */
  val target_fps: Int? = target_fps

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing =
      throw AssertionError(
          "Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DataTrackSubscriptionOptions) return false
    if (unknownFields != other.unknownFields) return false
    if (target_fps != other.target_fps) return false
    return true
  }

  override fun hashCode(): Int {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // hash that really is 0 is worked out again on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (target_fps?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (target_fps != null) result += """target_fps=$target_fps"""
    return result.joinToString(prefix = "DataTrackSubscriptionOptions{", separator = ", ", postfix =
        "}")
  }

  fun copy(target_fps: Int? = this.target_fps, unknownFields: ByteString = this.unknownFields):
      DataTrackSubscriptionOptions = DataTrackSubscriptionOptions(target_fps, unknownFields)

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<DataTrackSubscriptionOptions> = object :
        ProtoAdapter<DataTrackSubscriptionOptions>(
          FieldEncoding.LENGTH_DELIMITED, 
          DataTrackSubscriptionOptions::class, 
          "type.googleapis.com/livekit.DataTrackSubscriptionOptions", 
          Syntax.PROTO_3, 
          null, 
          "livekit_models.proto"
        ) {
      override fun encodedSize(value: DataTrackSubscriptionOptions): Int {
        var size = value.unknownFields.size
        // For example, target_fps = 30 costs one key byte for tag 1 plus one varint byte, giving 2
        // plus any unknown bytes; a null value adds 0.
        size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.target_fps)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DataTrackSubscriptionOptions) {
        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.target_fps)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the steps run opposite to the forward
      // encode and the output matches it: tag 1 first, unknown bytes after.
      override fun encode(writer: ReverseProtoWriter, value: DataTrackSubscriptionOptions) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.target_fps)
      }

      override fun decode(reader: ProtoReader): DataTrackSubscriptionOptions {
        var target_fps: Int? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last value read wins.
            1 -> target_fps = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return DataTrackSubscriptionOptions(
          target_fps = target_fps,
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped here; target_fps is kept as it is.
      override fun redact(value: DataTrackSubscriptionOptions): DataTrackSubscriptionOptions =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
