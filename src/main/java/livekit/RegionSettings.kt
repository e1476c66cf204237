/*
 * Holds a list of RegionInfo entries as an immutable proto3 message and converts it to and from
 * protobuf bytes through the companion ADAPTER. Decoding gathers every tag-1 record into the list
 * and keeps all other tags as raw unknownFields bytes. Encoding writes those bytes back after the
 * regions, so unrecognised data survives a round trip. equals and the cached hashCode both include
 * those bytes, and redact clears them.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import kotlin.DeprecationLevel
import okio.ByteString

class RegionSettings(
  regions: List<RegionInfo> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RegionSettings, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "livekit.RegionInfo#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0
  )
  /**
   * Repeated field with no null form: an empty list means no entries, and it encodes to nothing
   * under tag 1.
   */
  val regions: List<RegionInfo> = immutableCopyOf("regions", regions)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RegionSettings) return false
    if (unknownFields != other.unknownFields) return false
    if (regions != other.regions) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in a field where 0 means not yet computed, so a message whose real hash
    // is 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + regions.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Only a non-empty list is printed, so an empty message shows as RegionSettings{}.
    if (regions.isNotEmpty()) result += """regions=$regions"""
    return result.joinToString(prefix = "RegionSettings{", separator = ", ", postfix = "}")
  }

  fun copy(regions: List<RegionInfo> = this.regions, unknownFields: ByteString = this.unknownFields):
      RegionSettings = RegionSettings(regions, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<RegionSettings> = object : ProtoAdapter<RegionSettings>(
      FieldEncoding.LENGTH_DELIMITED, 
      RegionSettings::class, 
      "type.googleapis.com/livekit.RegionSettings", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: RegionSettings): Int {
        var size = value.unknownFields.size
        // The size is the unknown bytes plus each region's tagged, length-prefixed encoding, and
        // it must match what encode writes byte for byte.
        size += RegionInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.regions)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RegionSettings) {
        RegionInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.regions)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: RegionSettings) {
        // ReverseProtoWriter fills from the end, so steps run opposite to the forward encode, and
        // the unknown bytes still end up last in the output.
        writer.writeBytes(value.unknownFields)
        RegionInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.regions)
      }

      override fun decode(reader: ProtoReader): RegionSettings {
        val regions = mutableListOf<RegionInfo>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record decodes one RegionInfo and appends it, so entries keep their wire
            // order.
            1 -> regions.add(RegionInfo.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return RegionSettings(
          regions = regions,
          unknownFields = unknownFields
        )
      }

      // Each entry goes through RegionInfo's own redaction, and the unknown bytes are dropped
      // entirely.
      override fun redact(value: RegionSettings): RegionSettings = value.copy(
        regions = value.regions.redactElements(RegionInfo.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
