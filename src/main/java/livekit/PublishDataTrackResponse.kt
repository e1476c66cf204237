/*
 * Models the reply to a data-track publish request. Its single optional field, info, holds a
 * DataTrackInfo under tag 1, and null means the field is absent on the wire. The companion ADAPTER
 * hands the nested message to DataTrackInfo.ADAPTER for sizing, encoding, decoding and redaction.
 * It keeps unrecognized tags in unknownFields so they are written back out on re-encode.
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
import kotlin.DeprecationLevel
import kotlin.collections.joinToString
import okio.ByteString

class PublishDataTrackResponse(
  /**
   * Data track info.
   */
  @field:WireField(
    tag = 1,
    adapter = "livekit.DataTrackInfo#ADAPTER",
    schemaIndex = 0,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val info: DataTrackInfo? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PublishDataTrackResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; use copy to derive modified instances.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PublishDataTrackResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (info != other.info) return false
    return true
  }

  override fun hashCode(): Int {
    // Cached like other messages, with 0 meaning "not computed"; a null info contributes 0 to the
    // hash.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (info?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // A null info is left out, so an empty response prints as PublishDataTrackResponse{}.
    if (info != null) result += "info=$info"
    return result.joinToString(prefix = "PublishDataTrackResponse{", separator = ", ", postfix = "}")
  }

  fun copy(info: DataTrackInfo? = this.info, unknownFields: ByteString = this.unknownFields): PublishDataTrackResponse =
      PublishDataTrackResponse(info, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PublishDataTrackResponse> = object : ProtoAdapter<PublishDataTrackResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      PublishDataTrackResponse::class, 
      "type.googleapis.com/livekit.PublishDataTrackResponse", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(`value`: PublishDataTrackResponse): Int {
        var size = value.unknownFields.size
        // encodedSizeWithTag counts the tag, the length prefix and the nested message's own
        // encoded size; a null info adds nothing.
        if (value.info != null) size += DataTrackInfo.ADAPTER.encodedSizeWithTag(1, value.info)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PublishDataTrackResponse) {
        if (value.info != null) DataTrackInfo.ADAPTER.encodeWithTag(writer, 1, value.info)
        writer.writeBytes(value.unknownFields)
      }

      // Unknown bytes go first because the reverse writer builds the output back to front, so they
      // end up after tag 1.
      override fun encode(writer: ReverseProtoWriter, `value`: PublishDataTrackResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.info != null) DataTrackInfo.ADAPTER.encodeWithTag(writer, 1, value.info)
      }

      override fun decode(reader: ProtoReader): PublishDataTrackResponse {
        // If tag 1 never appears, info stays null.
        var info: DataTrackInfo? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> info = DataTrackInfo.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PublishDataTrackResponse(info = info, unknownFields = unknownFields)
      }

      override fun redact(`value`: PublishDataTrackResponse): PublishDataTrackResponse = value.copy(
        info = value.info?.let(DataTrackInfo.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
