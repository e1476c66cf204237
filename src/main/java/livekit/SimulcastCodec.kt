/*
 * Defines the SimulcastCodec protobuf message (proto3, from livekit_rtc.proto): a codec string, a
 * cid string, a repeated list of VideoLayer entries and a VideoLayer.Mode value. It also carries
 * any unrecognized wire bytes. The companion ADAPTER converts between instances and bytes, and
 * VideoLayer.ADAPTER and VideoLayer.Mode.ADAPTER handle the nested values. Instances are
 * immutable; changed values come from copy, not from a builder. equals, hashCode and toString
 * cover all four fields plus unknownFields, so those bytes affect equality.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * The constructor takes layers as a plain parameter so the stored property can be built from it.
 * The other fields are stored directly, and each default matches the proto3 default that the
 * encoder skips.
 */
class SimulcastCodec(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val codec: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val cid: String = "",
  layers: List<VideoLayer> = emptyList(),
  @field:WireField(
    tag = 5,
    adapter = "livekit.VideoLayer${'$'}Mode#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "videoLayerMode",
    schemaIndex = 3
  )
  val video_layer_mode: VideoLayer.Mode = VideoLayer.Mode.MODE_UNUSED,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SimulcastCodec, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 4,
    adapter = "livekit.VideoLayer#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 2
  )
  /**
   * Wrapping with immutableCopyOf gives the message its own read-only list, so a caller who later
   * mutates the list passed in does not change this message.
   */
  val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * This always throws; build changed instances with copy instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SimulcastCodec) return false
    // unknownFields take part in equality, so two messages with the same known fields but
    // different preserved unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (codec != other.codec) return false
    if (cid != other.cid) return false
    if (layers != other.layers) return false
    if (video_layer_mode != other.video_layer_mode) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode, and 0 means not yet computed; a message whose real
    // hash is 0 is recomputed on every call. Each field is folded in by multiplying by 37, e.g. a
    // running 5 and a field hash 2 give 187.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + codec.hashCode()
      result = result * 37 + cid.hashCode()
      result = result * 37 + layers.hashCode()
      result = result * 37 + video_layer_mode.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """codec=${sanitize(codec)}"""
    result += """cid=${sanitize(cid)}"""
    // Strings are always printed even when empty, but layers appears only when the list is
    // non-empty.
    if (layers.isNotEmpty()) result += """layers=$layers"""
    result += """video_layer_mode=$video_layer_mode"""
    return result.joinToString(prefix = "SimulcastCodec{", separator = ", ", postfix = "}")
  }

  fun copy(
    codec: String = this.codec,
    cid: String = this.cid,
    layers: List<VideoLayer> = this.layers,
    video_layer_mode: VideoLayer.Mode = this.video_layer_mode,
    unknownFields: ByteString = this.unknownFields,
  ): SimulcastCodec = SimulcastCodec(codec, cid, layers, video_layer_mode, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SimulcastCodec> = object : ProtoAdapter<SimulcastCodec>(
      FieldEncoding.LENGTH_DELIMITED, 
      SimulcastCodec::class, 
      "type.googleapis.com/livekit.SimulcastCodec", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: SimulcastCodec): Int {
        // Must add up exactly what encode writes. Default values are omitted: empty strings and
        // MODE_UNUSED add nothing. For example, codec "vp8" costs 1 key byte, 1 length byte and 3
        // data bytes, 5 in all.
        var size = value.unknownFields.size
        if (value.codec != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.codec)
        if (value.cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.cid)
        size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(4, value.layers)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED) size += VideoLayer.Mode.ADAPTER.encodedSizeWithTag(5, value.video_layer_mode)
        return size
      }

      // Fields are written in ascending tag order, with unknown bytes appended last.
      override fun encode(writer: ProtoWriter, `value`: SimulcastCodec) {
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.cid)
        VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.layers)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED) VideoLayer.Mode.ADAPTER.encodeWithTag(writer, 5, value.video_layer_mode)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so fields go in reverse order here to
      // yield the same byte layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: SimulcastCodec) {
        writer.writeBytes(value.unknownFields)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED) VideoLayer.Mode.ADAPTER.encodeWithTag(writer, 5, value.video_layer_mode)
        VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.layers)
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.cid)
        if (value.codec != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.codec)
      }

      override fun decode(reader: ProtoReader): SimulcastCodec {
        var codec: String = ""
        var cid: String = ""
        val layers = mutableListOf<VideoLayer>()
        var video_layer_mode: VideoLayer.Mode = VideoLayer.Mode.MODE_UNUSED
        // A repeated scalar tag overwrites the earlier value so the last one wins, while each tag
        // 4 entry appends another layer.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> codec = ProtoAdapter.STRING.decode(reader)
            2 -> cid = ProtoAdapter.STRING.decode(reader)
            4 -> layers.add(VideoLayer.ADAPTER.decode(reader))
            5 -> try {
              video_layer_mode = VideoLayer.Mode.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An enum number this Mode does not define is kept as an unknown varint, so
              // re-encoding the message still emits it.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return SimulcastCodec(
          codec = codec,
          cid = cid,
          layers = layers,
          video_layer_mode = video_layer_mode,
          unknownFields = unknownFields
        )
      }

      // Redaction drops all unknown bytes and redacts each layer through VideoLayer.ADAPTER, but
      // keeps codec, cid and video_layer_mode as they are.
      override fun redact(`value`: SimulcastCodec): SimulcastCodec = value.copy(
        layers = value.layers.redactElements(VideoLayer.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
