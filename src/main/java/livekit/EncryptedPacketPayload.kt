/*
 * Defines an immutable protobuf message, serialized with the Wire runtime, that carries at most
 * one of eight payload variants grouped under the oneof named value. The constructor's init check
 * enforces that single-variant rule for every path that builds an instance, including copy and
 * decode. The companion ADAPTER sizes, encodes in forward and reverse order, decodes and redacts
 * instances, delegating each variant to that variant type's own adapter by field tag. Bytes for
 * tags the decoder does not handle are kept in unknownFields, re-emitted on encode and included in
 * equality and hashing.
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
import okio.ByteString

/**
 * Field tags used here are 1 and 3 through 9; any other tag met while decoding is preserved in
 * unknownFields rather than rejected.
 */
class EncryptedPacketPayload(
  @field:WireField(
    tag = 1,
    adapter = "livekit.UserPacket#ADAPTER",
    oneofName = "value",
    schemaIndex = 0
  )
  val user: UserPacket? = null,
  @field:WireField(
    tag = 3,
    adapter = "livekit.ChatMessage#ADAPTER",
    jsonName = "chatMessage",
    oneofName = "value",
    schemaIndex = 1
  )
  val chat_message: ChatMessage? = null,
  @field:WireField(
    tag = 4,
    adapter = "livekit.RpcRequest#ADAPTER",
    jsonName = "rpcRequest",
    oneofName = "value",
    schemaIndex = 2
  )
  val rpc_request: RpcRequest? = null,
  @field:WireField(
    tag = 5,
    adapter = "livekit.RpcAck#ADAPTER",
    jsonName = "rpcAck",
    oneofName = "value",
    schemaIndex = 3
  )
  val rpc_ack: RpcAck? = null,
  @field:WireField(
    tag = 6,
    adapter = "livekit.RpcResponse#ADAPTER",
    jsonName = "rpcResponse",
    oneofName = "value",
    schemaIndex = 4
  )
  val rpc_response: RpcResponse? = null,
  @field:WireField(
    tag = 7,
    adapter = "livekit.DataStream${'$'}Header#ADAPTER",
    jsonName = "streamHeader",
    oneofName = "value",
    schemaIndex = 5
  )
  val stream_header: DataStream.Header? = null,
  @field:WireField(
    tag = 8,
    adapter = "livekit.DataStream${'$'}Chunk#ADAPTER",
    jsonName = "streamChunk",
    oneofName = "value",
    schemaIndex = 6
  )
  val stream_chunk: DataStream.Chunk? = null,
  @field:WireField(
    tag = 9,
    adapter = "livekit.DataStream${'$'}Trailer#ADAPTER",
    jsonName = "streamTrailer",
    oneofName = "value",
    schemaIndex = 7
  )
  val stream_trailer: DataStream.Trailer? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EncryptedPacketPayload, Nothing>(ADAPTER, unknownFields) {
  init {
    // countNonNull counts the arguments that are not null, so an all-null payload (count 0) is
    // accepted, but setting user and rpc_ack together gives 2 and throws IllegalArgumentException
    // with the message below.
    require(countNonNull(user, chat_message, rpc_request, rpc_ack, rpc_response, stream_header, stream_chunk, stream_trailer)
        <= 1) { "At most one of user, chat_message, rpc_request, rpc_ack, rpc_response, stream_header, stream_chunk, stream_trailer may be non-null" }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  // Always throws AssertionError; in Kotlin, build changed instances with copy instead.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EncryptedPacketPayload) return false
    // Unknown fields are compared first, so two payloads holding an equal variant but different
    // unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (user != other.user) return false
    if (chat_message != other.chat_message) return false
    if (rpc_request != other.rpc_request) return false
    if (rpc_ack != other.rpc_ack) return false
    if (rpc_response != other.rpc_response) return false
    if (stream_header != other.stream_header) return false
    if (stream_chunk != other.stream_chunk) return false
    if (stream_trailer != other.stream_trailer) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed; a payload
    // whose hash really is 0 is therefore recomputed on every call. Caching is sound only because
    // all fields are immutable vals.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies the running value by 37 and adds the next field's hash, with null
      // adding 0, so for a chat-only payload only the chat_message step adds a non-zero term after
      // the unknown-fields hash.
      result = result * 37 + (user?.hashCode() ?: 0)
      result = result * 37 + (chat_message?.hashCode() ?: 0)
      result = result * 37 + (rpc_request?.hashCode() ?: 0)
      result = result * 37 + (rpc_ack?.hashCode() ?: 0)
      result = result * 37 + (rpc_response?.hashCode() ?: 0)
      result = result * 37 + (stream_header?.hashCode() ?: 0)
      result = result * 37 + (stream_chunk?.hashCode() ?: 0)
      result = result * 37 + (stream_trailer?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Only set variants are listed and unknownFields is never printed, so an empty payload renders
    // as EncryptedPacketPayload{}.
    val result = mutableListOf<String>()
    if (user != null) result += """user=$user"""
    if (chat_message != null) result += """chat_message=$chat_message"""
    if (rpc_request != null) result += """rpc_request=$rpc_request"""
    if (rpc_ack != null) result += """rpc_ack=$rpc_ack"""
    if (rpc_response != null) result += """rpc_response=$rpc_response"""
    if (stream_header != null) result += """stream_header=$stream_header"""
    if (stream_chunk != null) result += """stream_chunk=$stream_chunk"""
    if (stream_trailer != null) result += """stream_trailer=$stream_trailer"""
    return result.joinToString(prefix = "EncryptedPacketPayload{", separator = ", ", postfix = "}")
  }

  // Every argument defaults to the current value, so switching variants needs the old one cleared
  // too: copy(chat_message = m) on a payload holding user fails the init check, while copy(user =
  // null, chat_message = m) succeeds.
  fun copy(
    user: UserPacket? = this.user,
    chat_message: ChatMessage? = this.chat_message,
    rpc_request: RpcRequest? = this.rpc_request,
    rpc_ack: RpcAck? = this.rpc_ack,
    rpc_response: RpcResponse? = this.rpc_response,
    stream_header: DataStream.Header? = this.stream_header,
    stream_chunk: DataStream.Chunk? = this.stream_chunk,
    stream_trailer: DataStream.Trailer? = this.stream_trailer,
    unknownFields: ByteString = this.unknownFields,
  ): EncryptedPacketPayload = EncryptedPacketPayload(user, chat_message, rpc_request, rpc_ack,
      rpc_response, stream_header, stream_chunk, stream_trailer, unknownFields)

  companion object {
    // Describes the message as length-delimited proto3 under its type URL and source .proto file;
    // nested payload adapters are referenced by the same pattern from the field annotations.
    @JvmField
    val ADAPTER: ProtoAdapter<EncryptedPacketPayload> = object :
        ProtoAdapter<EncryptedPacketPayload>(
      FieldEncoding.LENGTH_DELIMITED, 
      EncryptedPacketPayload::class, 
      "type.googleapis.com/livekit.EncryptedPacketPayload", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      override fun encodedSize(`value`: EncryptedPacketPayload): Int {
        // encodedSizeWithTag yields 0 for a null value, so the sum counts the unknown bytes plus
        // the one variant that is set; it must agree with what both encode overloads write.
        var size = value.unknownFields.size
        size += UserPacket.ADAPTER.encodedSizeWithTag(1, value.user)
        size += ChatMessage.ADAPTER.encodedSizeWithTag(3, value.chat_message)
        size += RpcRequest.ADAPTER.encodedSizeWithTag(4, value.rpc_request)
        size += RpcAck.ADAPTER.encodedSizeWithTag(5, value.rpc_ack)
        size += RpcResponse.ADAPTER.encodedSizeWithTag(6, value.rpc_response)
        size += DataStream.Header.ADAPTER.encodedSizeWithTag(7, value.stream_header)
        size += DataStream.Chunk.ADAPTER.encodedSizeWithTag(8, value.stream_chunk)
        size += DataStream.Trailer.ADAPTER.encodedSizeWithTag(9, value.stream_trailer)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: EncryptedPacketPayload) {
        // Fields are written in ascending tag order, null ones being skipped by encodeWithTag, and
        // the preserved unknown bytes go last.
        UserPacket.ADAPTER.encodeWithTag(writer, 1, value.user)
        ChatMessage.ADAPTER.encodeWithTag(writer, 3, value.chat_message)
        RpcRequest.ADAPTER.encodeWithTag(writer, 4, value.rpc_request)
        RpcAck.ADAPTER.encodeWithTag(writer, 5, value.rpc_ack)
        RpcResponse.ADAPTER.encodeWithTag(writer, 6, value.rpc_response)
        DataStream.Header.ADAPTER.encodeWithTag(writer, 7, value.stream_header)
        DataStream.Chunk.ADAPTER.encodeWithTag(writer, 8, value.stream_chunk)
        DataStream.Trailer.ADAPTER.encodeWithTag(writer, 9, value.stream_trailer)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: EncryptedPacketPayload) {
        // ReverseProtoWriter fills its buffer from the end backwards, so these calls run in the
        // exact reverse of the forward encode to yield the same byte layout, unknown bytes
        // trailing.
        writer.writeBytes(value.unknownFields)
        DataStream.Trailer.ADAPTER.encodeWithTag(writer, 9, value.stream_trailer)
        DataStream.Chunk.ADAPTER.encodeWithTag(writer, 8, value.stream_chunk)
        DataStream.Header.ADAPTER.encodeWithTag(writer, 7, value.stream_header)
        RpcResponse.ADAPTER.encodeWithTag(writer, 6, value.rpc_response)
        RpcAck.ADAPTER.encodeWithTag(writer, 5, value.rpc_ack)
        RpcRequest.ADAPTER.encodeWithTag(writer, 4, value.rpc_request)
        ChatMessage.ADAPTER.encodeWithTag(writer, 3, value.chat_message)
        UserPacket.ADAPTER.encodeWithTag(writer, 1, value.user)
      }

      override fun decode(reader: ProtoReader): EncryptedPacketPayload {
        var user: UserPacket? = null
        var chat_message: ChatMessage? = null
        var rpc_request: RpcRequest? = null
        var rpc_ack: RpcAck? = null
        var rpc_response: RpcResponse? = null
        var stream_header: DataStream.Header? = null
        var stream_chunk: DataStream.Chunk? = null
        var stream_trailer: DataStream.Trailer? = null
        // forEachTag reads field after field until the message ends and returns the bytes
        // collected by readUnknownField for tags not matched below.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag simply replaces the earlier value. Input that carries two different
            // variant tags sets two locals, and the constructor below then throws instead of
            // choosing one.
            1 -> user = UserPacket.ADAPTER.decode(reader)
            3 -> chat_message = ChatMessage.ADAPTER.decode(reader)
            4 -> rpc_request = RpcRequest.ADAPTER.decode(reader)
            5 -> rpc_ack = RpcAck.ADAPTER.decode(reader)
            6 -> rpc_response = RpcResponse.ADAPTER.decode(reader)
            7 -> stream_header = DataStream.Header.ADAPTER.decode(reader)
            8 -> stream_chunk = DataStream.Chunk.ADAPTER.decode(reader)
            9 -> stream_trailer = DataStream.Trailer.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Building through the constructor runs the init check, so malformed input surfaces as
        // IllegalArgumentException from decode.
        return EncryptedPacketPayload(
          user = user,
          chat_message = chat_message,
          rpc_request = rpc_request,
          rpc_ack = rpc_ack,
          rpc_response = rpc_response,
          stream_header = stream_header,
          stream_chunk = stream_chunk,
          stream_trailer = stream_trailer,
          unknownFields = unknownFields
        )
      }

      // Each set variant is passed through its own adapter's redact and unknown bytes are dropped;
      // null variants stay null, so the result still satisfies the single-variant check.
      override fun redact(`value`: EncryptedPacketPayload): EncryptedPacketPayload = value.copy(
        user = value.user?.let(UserPacket.ADAPTER::redact),
        chat_message = value.chat_message?.let(ChatMessage.ADAPTER::redact),
        rpc_request = value.rpc_request?.let(RpcRequest.ADAPTER::redact),
        rpc_ack = value.rpc_ack?.let(RpcAck.ADAPTER::redact),
        rpc_response = value.rpc_response?.let(RpcResponse.ADAPTER::redact),
        stream_header = value.stream_header?.let(DataStream.Header.ADAPTER::redact),
        stream_chunk = value.stream_chunk?.let(DataStream.Chunk.ADAPTER::redact),
        stream_trailer = value.stream_trailer?.let(DataStream.Trailer.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed serial version used when Message instances go through Java serialization.
    private const val serialVersionUID: Long = 0L
  }
}
