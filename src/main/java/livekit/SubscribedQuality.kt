/*
 * Pairs a VideoQuality with an enabled flag in a protobuf message and provides the adapter that
 * sizes, writes, reads and redacts it. Both fields are proto3 scalars that are skipped when they
 * hold their defaults (LOW and false), so a default instance encodes to just its unknown bytes.
 * Decoding does not fail on an unrecognized quality number; it keeps the number as an unknown
 * varint, so writing the message again emits it. SubscribedCodec holds these as its repeated tag-2
 * entries.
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
 * The defaults LOW and false equal what decode produces when a tag is missing, which is why the
 * encoders may skip them.
 */
class SubscribedQuality(
  @field:WireField(
    tag = 1,
    adapter = "livekit.VideoQuality#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val quality: VideoQuality = VideoQuality.LOW,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val enabled: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscribedQuality, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscribedQuality) return false
    // Unknown bytes count here too, so a message that kept an unrecognized quality number differs
    // from one that did not.
    if (unknownFields != other.unknownFields) return false
    if (quality != other.quality) return false
    if (enabled != other.enabled) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Same caching scheme as the codec message: 0 marks an uncomputed hash, and a true result of 0
    // is recomputed each time.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + quality.hashCode()
      result = result * 37 + enabled.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields print even at their defaults, for example SubscribedQuality{quality=LOW,
    // enabled=false}.
    result += """quality=$quality"""
    result += """enabled=$enabled"""
    return result.joinToString(prefix = "SubscribedQuality{", separator = ", ", postfix = "}")
  }

  fun copy(
    quality: VideoQuality = this.quality,
    enabled: Boolean = this.enabled,
    unknownFields: ByteString = this.unknownFields,
  ): SubscribedQuality = SubscribedQuality(quality, enabled, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SubscribedQuality> = object : ProtoAdapter<SubscribedQuality>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscribedQuality::class, 
      "type.googleapis.com/livekit.SubscribedQuality",
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(`value`: SubscribedQuality): Int {
        var size = value.unknownFields.size
        if (value.quality != VideoQuality.LOW) size += VideoQuality.ADAPTER.encodedSizeWithTag(1, value.quality)
        // A true flag costs one tag byte plus one varint byte, so size grows by 2. A false flag
        // adds 0.
        if (value.enabled != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.enabled)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: SubscribedQuality) {
        if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.quality)
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.enabled)
        writer.writeBytes(value.unknownFields)
      }

      // Fields are written in reverse order, enabled before quality, so the reverse writer's
      // output matches the forward encoder's byte order.
      override fun encode(writer: ReverseProtoWriter, `value`: SubscribedQuality) {
        writer.writeBytes(value.unknownFields)
        if (value.enabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.enabled)
        if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 1, value.quality)
      }

      override fun decode(reader: ProtoReader): SubscribedQuality {
        var quality: VideoQuality = VideoQuality.LOW
        var enabled: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // An unknown enum number makes the adapter throw. The catch records the raw number
            // under tag 1 as a varint unknown field, and quality keeps its current value, which is
            // LOW unless an earlier tag 1 set it.
            1 -> try {
              quality = VideoQuality.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            // If tag 2 appears more than once, the last value wins.
            2 -> enabled = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscribedQuality(
          quality = quality,
          enabled = enabled,
          unknownFields = unknownFields
        )
      }

      // Only unknown bytes are removed. Quality and enabled stay as they were.
      override fun redact(`value`: SubscribedQuality): SubscribedQuality = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
