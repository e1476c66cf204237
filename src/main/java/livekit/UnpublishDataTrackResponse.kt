/*
 * Defines a proto3 message that wraps an optional DataTrackInfo at field 1, with value equality, a
 * cached hash and a companion ProtoAdapter. The adapter hands sizing, encoding, decoding and
 * redaction of the nested info to DataTrackInfo.ADAPTER. A null info writes nothing for field 1
 * and decodes back as null. Unrecognised fields are kept in unknownFields, re-emitted on encode,
 * and counted in equality and hashing.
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

public class UnpublishDataTrackResponse(
  @field:WireField(
    tag = 1,
    adapter = "livekit.DataTrackInfo#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val info: DataTrackInfo? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UnpublishDataTrackResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * This is hidden from Kotlin and throws AssertionError on every call, so create instances with
   * the constructor or copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UnpublishDataTrackResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (info != other.info) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null info contributes 0, so the hash is defined whether or not info is present.
      result = result * 37 + (info?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // When info is null it is left out, so the result is just "UnpublishDataTrackResponse{}".
    if (info != null) result += """info=$info"""
    return result.joinToString(prefix = "UnpublishDataTrackResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(info: DataTrackInfo? = this.info, unknownFields: ByteString = this.unknownFields):
      UnpublishDataTrackResponse = UnpublishDataTrackResponse(info, unknownFields)

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<UnpublishDataTrackResponse> = object :
        ProtoAdapter<UnpublishDataTrackResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      UnpublishDataTrackResponse::class, 
      "type.googleapis.com/livekit.UnpublishDataTrackResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(`value`: UnpublishDataTrackResponse): Int {
        var size = value.unknownFields.size
        // encodedSizeWithTag counts the tag, the length prefix and the nested message bytes.
        // Nothing is added when info is null.
        if (value.info != null) size += DataTrackInfo.ADAPTER.encodedSizeWithTag(1, value.info)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: UnpublishDataTrackResponse): Unit {
        if (value.info != null) DataTrackInfo.ADAPTER.encodeWithTag(writer, 1, value.info)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: UnpublishDataTrackResponse): Unit {
        // The reverse writer fills from the end, so unknownFields go first in code in order to
        // land after field 1 in the output.
        writer.writeBytes(value.unknownFields)
        if (value.info != null) DataTrackInfo.ADAPTER.encodeWithTag(writer, 1, value.info)
      }

      public override fun decode(reader: ProtoReader): UnpublishDataTrackResponse {
        var info: DataTrackInfo? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If field 1 appears more than once, each decoded value replaces the previous one, and
            // the earlier values are not merged.
            1 -> info = DataTrackInfo.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UnpublishDataTrackResponse(
          info = info,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into info through DataTrackInfo.ADAPTER.redact and clears the unknown
      // bytes. A null info stays null.
      public override fun redact(`value`: UnpublishDataTrackResponse): UnpublishDataTrackResponse =
          value.copy(
        info = value.info?.let(DataTrackInfo.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
