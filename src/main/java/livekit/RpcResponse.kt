/*
 * RpcResponse is an immutable protobuf message that holds a request id and at most one of three
 * alternatives: a text payload, an RpcError or compressed bytes. The companion ADAPTER turns it to
 * and from wire bytes. decode gathers the tags into locals and then calls the constructor, so the
 * init check also applies to parsed input. Both encode methods and encodedSize skip the same
 * default values, so the computed size matches what gets written. The cached hash relies on the
 * fields never changing after construction.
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
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.sanitize
import okio.ByteString

class RpcResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestId",
    schemaIndex = 0,
  )
  val request_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    oneofName = "value",
    schemaIndex = 1,
  )
  val payload: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "livekit.RpcError#ADAPTER",
    oneofName = "value",
    schemaIndex = 2,
  )
  val error: RpcError? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    jsonName = "compressedPayload",
    oneofName = "value",
    schemaIndex = 3,
  )
  val compressed_payload: ByteString? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RpcResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The check runs for direct construction, for copy and for decode alike. So decoding bytes that
   * carry both tag 2 and tag 3 throws IllegalArgumentException here instead of returning a
   * message.
   */
  init {
    // payload, error and compressed_payload form the "value" oneof
    require(countNonNull(payload, error, compressed_payload) <= 1) {
      "At most one of payload, error, compressed_payload may be non-null"
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws. The HIDDEN level keeps Kotlin callers from calling it at all, so instances are
   * changed only through copy.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields takes part in the comparison, so two messages with equal known fields but
   * different unrecognized tags are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RpcResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (request_id != other.request_id) return false
    if (payload != other.payload) return false
    if (error != other.error) return false
    if (compressed_payload != other.compressed_payload) return false
    return true
  }

  /**
   * The value is cached in the inherited hashCode field, with 0 meaning not yet computed. A hash
   * that really comes out as 0 is therefore recomputed on every call. Each step multiplies by 37
   * and adds the next field's hash, with null alternatives adding 0.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + request_id.hashCode()
      result = result * 37 + (payload?.hashCode() ?: 0)
      result = result * 37 + (error?.hashCode() ?: 0)
      result = result * 37 + (compressed_payload?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * request_id is always printed, even when empty, while null alternatives are left out. So a
   * response holding only an error prints as RpcResponse{request_id=..., error=...}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """request_id=${sanitize(request_id)}"""
    if (payload != null) result += """payload=${sanitize(payload)}"""
    if (error != null) result += """error=$error"""
    if (compressed_payload != null) result += """compressed_payload=$compressed_payload"""
    return result.joinToString(prefix = "RpcResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Overriding one alternative does not clear the others. copy(payload = "x") on an instance whose
   * error is set throws in init.
   */
  fun copy(
    request_id: String = this.request_id,
    payload: String? = this.payload,
    error: RpcError? = this.error,
    compressed_payload: ByteString? = this.compressed_payload,
    unknownFields: ByteString = this.unknownFields,
  ): RpcResponse = RpcResponse(request_id, payload, error, compressed_payload, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<RpcResponse> = object : ProtoAdapter<RpcResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      RpcResponse::class, 
      "type.googleapis.com/livekit.RpcResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      override fun encodedSize(value: RpcResponse): Int {
        var size = value.unknownFields.size
        // An empty request_id is the proto3 default and adds nothing. Null alternatives also add 0
        // through encodedSizeWithTag.
        if (value.request_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.request_id)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.payload)
        size += RpcError.ADAPTER.encodedSizeWithTag(3, value.error)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.compressed_payload)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RpcResponse) {
        if (value.request_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.request_id)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        RpcError.ADAPTER.encodeWithTag(writer, 3, value.error)
        ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.compressed_payload)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are written last to first. The
      // result is the same byte order as the forward encode: tags 1 to 4, then unknown fields.
      override fun encode(writer: ReverseProtoWriter, value: RpcResponse) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.compressed_payload)
        RpcError.ADAPTER.encodeWithTag(writer, 3, value.error)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.payload)
        if (value.request_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.request_id)
      }

      // If a tag repeats, the later value overwrites the earlier one. Unrecognized tags are kept
      // as raw bytes in unknownFields, so a later encode writes them back out.
      override fun decode(reader: ProtoReader): RpcResponse {
        var request_id: String = ""
        var payload: String? = null
        var error: RpcError? = null
        var compressed_payload: ByteString? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> request_id = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.STRING.decode(reader)
            3 -> error = RpcError.ADAPTER.decode(reader)
            4 -> compressed_payload = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RpcResponse(
          request_id = request_id,
          payload = payload,
          error = error,
          compressed_payload = compressed_payload,
          unknownFields = unknownFields
        )
      }

      // The nested error is redacted through its own adapter, and the retained unknown bytes are
      // dropped. The other fields are left unchanged.
      override fun redact(value: RpcResponse): RpcResponse = value.copy(
        error = value.error?.let(RpcError.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
