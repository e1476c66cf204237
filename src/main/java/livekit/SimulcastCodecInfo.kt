/*
 * Holds one codec's simulcast description as an immutable proto3 message and converts it to and
 * from wire bytes through the companion ADAPTER. Construction copies the layer list, and equals,
 * hashCode and toString cover all six fields plus any unknown-field bytes kept from decoding.
 * Encoding skips strings equal to "" and the MODE_UNUSED mode, so after a round trip those values
 * look the same as absent fields. The adapter's encodedSize, its two encode methods and decode
 * must agree on tags 1 to 6, and redact clears unknown fields and redacts each layer.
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
import okio.ByteString

/**
 * Parameters other than mime_type are plain constructor parameters assigned to the annotated
 * properties below. unknownFields carries bytes for tags this class does not read, so they are
 * written out again on encode.
 */
public class SimulcastCodecInfo(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "mimeType",
    schemaIndex = 0,
  )
  public val mime_type: String = "",
  mid: String = "",
  cid: String = "",
  layers: List<VideoLayer> = emptyList(),
  video_layer_mode: VideoLayer.Mode = VideoLayer.Mode.MODE_UNUSED,
  sdp_cid: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SimulcastCodecInfo, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val mid: String = mid

  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val cid: String = cid

  @field:WireField(
    tag = 4,
    adapter = "livekit.VideoLayer#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 3,
  )
  /**
   * The caller's list is copied into an unmodifiable list, so later changes to the passed list do
   * not reach this message.
   */
  public val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

  @field:WireField(
    tag = 5,
    adapter = "livekit.VideoLayer${'$'}Mode#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "videoLayerMode",
    schemaIndex = 4,
  )
  public val video_layer_mode: VideoLayer.Mode = video_layer_mode

  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "sdpCid",
    schemaIndex = 5,
  )
  public val sdp_cid: String = sdp_cid

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * This always throws AssertionError and is hidden from Kotlin callers, so copy is the way to
   * derive a changed message.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SimulcastCodecInfo) return false
    // Retained unknown bytes take part in equality, so two messages with the same known fields but
    // different unknown bytes are unequal.
    if (unknownFields != other.unknownFields) return false
    if (mime_type != other.mime_type) return false
    if (mid != other.mid) return false
    if (cid != other.cid) return false
    if (layers != other.layers) return false
    if (video_layer_mode != other.video_layer_mode) return false
    if (sdp_cid != other.sdp_cid) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in super.hashCode, and 0 means it has not been computed yet. A message
    // whose hash really is 0 is recomputed on each call but still gets the same result.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + mime_type.hashCode()
      result = result * 37 + mid.hashCode()
      result = result * 37 + cid.hashCode()
      result = result * 37 + layers.hashCode()
      result = result * 37 + video_layer_mode.hashCode()
      result = result * 37 + sdp_cid.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """mime_type=${sanitize(mime_type)}"""
    result += """mid=${sanitize(mid)}"""
    result += """cid=${sanitize(cid)}"""
    // Layers are printed only when present, and string fields pass through sanitize. Every other
    // field is printed even when it holds its default.
    if (layers.isNotEmpty()) result += """layers=$layers"""
    result += """video_layer_mode=$video_layer_mode"""
    result += """sdp_cid=${sanitize(sdp_cid)}"""
    return result.joinToString(prefix = "SimulcastCodecInfo{", separator = ", ", postfix = "}")
  }

  /**
   * layers goes back through the constructor, so the list is copied again into the new message.
   */
  public fun copy(
    mime_type: String = this.mime_type,
    mid: String = this.mid,
    cid: String = this.cid,
    layers: List<VideoLayer> = this.layers,
    video_layer_mode: VideoLayer.Mode = this.video_layer_mode,
    sdp_cid: String = this.sdp_cid,
    unknownFields: ByteString = this.unknownFields,
  ): SimulcastCodecInfo = SimulcastCodecInfo(mime_type, mid, cid, layers, video_layer_mode, sdp_cid,
      unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SimulcastCodecInfo> = object :
        ProtoAdapter<SimulcastCodecInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      SimulcastCodecInfo::class, 
      "type.googleapis.com/livekit.SimulcastCodecInfo", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: SimulcastCodecInfo): Int {
        var size = value.unknownFields.size
        // The total must equal the bytes that encode writes, and a default value adds nothing. For
        // example, a 9-byte UTF-8 mime_type under tag 1 adds 11 bytes: one tag byte, one length
        // byte and nine data bytes.
        if (value.mime_type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.mime_type)
        if (value.mid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.mid)
        if (value.cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.cid)
        // Each layer is written as its own length-delimited entry under tag 4, so an empty list
        // adds 0.
        size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(4, value.layers)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED)
            size += VideoLayer.Mode.ADAPTER.encodedSizeWithTag(5, value.video_layer_mode)
        if (value.sdp_cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.sdp_cid)
        return size
      }

      // Fields go out in ascending tag order, followed by the retained unknown bytes.
      public override fun encode(writer: ProtoWriter, `value`: SimulcastCodecInfo) {
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mime_type)
        if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.mid)
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cid)
        VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.layers)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED) VideoLayer.Mode.ADAPTER.encodeWithTag(writer, 5, value.video_layer_mode)
        if (value.sdp_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sdp_cid)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end backward, so the steps run in the
      // opposite order. The resulting bytes match the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: SimulcastCodecInfo) {
        writer.writeBytes(value.unknownFields)
        if (value.sdp_cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sdp_cid)
        if (value.video_layer_mode != VideoLayer.Mode.MODE_UNUSED) VideoLayer.Mode.ADAPTER.encodeWithTag(writer, 5, value.video_layer_mode)
        VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.layers)
        if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cid)
        if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.mid)
        if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mime_type)
      }

      public override fun decode(reader: ProtoReader): SimulcastCodecInfo {
        var mime_type: String = ""
        var mid: String = ""
        var cid: String = ""
        val layers = mutableListOf<VideoLayer>()
        var video_layer_mode: VideoLayer.Mode = VideoLayer.Mode.MODE_UNUSED
        var sdp_cid: String = ""
        // forEachTag reads each field in turn and returns the unrecognised ones as bytes. A
        // repeated string or mode tag keeps its last value, while layers accumulate in arrival
        // order.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> mime_type = ProtoAdapter.STRING.decode(reader)
            2 -> mid = ProtoAdapter.STRING.decode(reader)
            3 -> cid = ProtoAdapter.STRING.decode(reader)
            4 -> layers.add(VideoLayer.ADAPTER.decode(reader))
            // An enum number unknown to VideoLayer.Mode leaves video_layer_mode at MODE_UNUSED.
            // The raw number is stored as an unknown varint under tag 5, so re-encoding keeps it.
            5 -> try {
              video_layer_mode = VideoLayer.Mode.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            6 -> sdp_cid = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SimulcastCodecInfo(
          mime_type = mime_type,
          mid = mid,
          cid = cid,
          layers = layers,
          video_layer_mode = video_layer_mode,
          sdp_cid = sdp_cid,
          unknownFields = unknownFields
        )
      }

      // Strings and the mode are kept as they are, each layer is redacted by its own adapter, and
      // unknown bytes are dropped.
      public override fun redact(`value`: SimulcastCodecInfo): SimulcastCodecInfo = value.copy(
        layers = value.layers.redactElements(VideoLayer.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
