/*
 * Defines a proto3 message that carries one unsigned 32-bit handle, with value equality, a cached
 * hash and a companion ProtoAdapter that sizes, encodes, decodes and redacts it. The adapter
 * writes field 1 only when the handle is nonzero, so a zero handle produces no bytes and decodes
 * back as zero. Fields the decoder does not recognise are kept in unknownFields, written back out
 * on encode, and counted in equality and hashing.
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

/**
 * Request to unpublish a publication
 *
 * @param pub_handle
 *   Handle identifying the publication to unpublish
 */
public class UnpublishDataTrackRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "pubHandle",
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val pub_handle: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UnpublishDataTrackRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * This is hidden from Kotlin and throws AssertionError on every call, so build instances with
   * the constructor or copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UnpublishDataTrackRequest) return false
    // Two requests with the same handle but different retained unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (pub_handle != other.pub_handle) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is computed once and stored in super.hashCode, with 0 meaning not yet computed, so
    // a message whose hash really works out to 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // pub_handle is a Kotlin Int that holds the uint32 bits, so handles above 2147483647 show as
      // negative numbers here and in toString.
      result = result * 37 + pub_handle.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """pub_handle=$pub_handle"""
    return result.joinToString(prefix = "UnpublishDataTrackRequest{", separator = ", ", postfix =
        "}")
  }

  public fun copy(pub_handle: Int = this.pub_handle, unknownFields: ByteString = this.unknownFields):
      UnpublishDataTrackRequest = UnpublishDataTrackRequest(pub_handle, unknownFields)

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<UnpublishDataTrackRequest> = object :
        ProtoAdapter<UnpublishDataTrackRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      UnpublishDataTrackRequest::class, 
      "type.googleapis.com/livekit.UnpublishDataTrackRequest", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(`value`: UnpublishDataTrackRequest): Int {
        var size = value.unknownFields.size
        // Zero is the proto3 default and is left out. For example, handle 5 adds one tag byte and
        // one varint byte, giving 2 plus unknownFields.size.
        if (value.pub_handle != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.pub_handle)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: UnpublishDataTrackRequest): Unit {
        if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its output from the end, so writing unknownFields first places
      // them after field 1, the same order the forward encoder produces.
      public override fun encode(writer: ReverseProtoWriter, `value`: UnpublishDataTrackRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
      }

      public override fun decode(reader: ProtoReader): UnpublishDataTrackRequest {
        var pub_handle: Int = 0
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last value read wins.
            1 -> pub_handle = ProtoAdapter.UINT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UnpublishDataTrackRequest(
          pub_handle = pub_handle,
          unknownFields = unknownFields
        )
      }

      // Redaction drops only the retained unknown bytes and keeps the handle unchanged.
      public override fun redact(`value`: UnpublishDataTrackRequest): UnpublishDataTrackRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
