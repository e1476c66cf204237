/*
 * RpcRequest is an immutable proto3 message with an id, a method name, a string payload, a
 * response timeout, a version, compressed payload bytes, and any fields it does not recognise. The
 * companion ADAPTER converts it to and from the wire format. Its encodedSize and both encode
 * methods skip every field that still holds its default value. Its decode accepts tags in any
 * order, keeps unrecognised tags, and builds the message in one step. equals and hashCode cover
 * all fields, unknownFields included, so a decode followed by an encode keeps data it does not
 * understand.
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
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Every field has its proto3 default (empty string, 0 or ByteString.EMPTY), so a field absent from
 * the wire is identical to one explicitly set to the default.
 */
public class RpcRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    public val id: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    public val method: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    public val payload: String = "",
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "responseTimeoutMs",
        schemaIndex = 3,
    )
    public val response_timeout_ms: Int = 0,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    public val version: Int = 0,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "compressedPayload",
        schemaIndex = 5,
    )
    public val compressed_payload: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<RpcRequest, Nothing>(ADAPTER, unknownFields) {
    // Hidden from Kotlin callers, who use the constructor or copy instead of a builder.
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws AssertionError, since this message has no builder.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Value equality over every field. The identity check returns early for the same instance.
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RpcRequest) return false
        // Two messages that differ only in tags this type does not know compare as unequal.
        if (unknownFields != other.unknownFields) return false
        if (id != other.id) return false
        if (method != other.method) return false
        if (payload != other.payload) return false
        if (response_timeout_ms != other.response_timeout_ms) return false
        if (version != other.version) return false
        if (compressed_payload != other.compressed_payload) return false
        return true
    }

    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A
    // message whose real hash is 0 is recomputed on every call, which gives the same result.
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field folds in as result * 37 + fieldHash, so field order affects the outcome.
            result = result * 37 + id.hashCode()
            result = result * 37 + method.hashCode()
            result = result * 37 + payload.hashCode()
            result = result * 37 + response_timeout_ms.hashCode()
            result = result * 37 + version.hashCode()
            result = result * 37 + compressed_payload.hashCode()
            hashCode = result
        }
        return result
    }

    // String fields pass through sanitize. unknownFields are left out of the text.
    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += """id=${sanitize(id)}"""
        result += """method=${sanitize(method)}"""
        result += """payload=${sanitize(payload)}"""
        result += """response_timeout_ms=$response_timeout_ms"""
        result += """version=$version"""
        // The bytes are printed with ByteString's own toString, not as text.
        result += """compressed_payload=$compressed_payload"""
        return result.joinToString(prefix = "RpcRequest{", separator = ", ", postfix = "}")
    }

    // Returns a new instance, leaving this one unchanged. Any argument left out keeps the current
    // value, and that includes unknownFields.
    public fun copy(
        id: String = this.id,
        method: String = this.method,
        payload: String = this.payload,
        response_timeout_ms: Int = this.response_timeout_ms,
        version: Int = this.version,
        compressed_payload: ByteString = this.compressed_payload,
        unknownFields: ByteString = this.unknownFields,
    ): RpcRequest =
            RpcRequest(id, method, payload, response_timeout_ms, version, compressed_payload,
            unknownFields)

    public companion object {
        // The serialVersionUID constant supports Java serialization of the message.
        private const val serialVersionUID: Long = 0L

        // The adapter is registered as length-delimited proto3 under a type URL, so callers can
        // pack it into Any and resolve it by that URL.
        @JvmField
        public val ADAPTER: ProtoAdapter<RpcRequest> = object :
                ProtoAdapter<RpcRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            RpcRequest::class, 
            "type.googleapis.com/livekit.RpcRequest", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // The total must match exactly what encode writes, because an enclosing message uses
            // it as this message's length prefix. Example: id "a" alone with no unknown fields
            // gives 1 tag byte + 1 length byte + 1 data byte = 3.
            public override fun encodedSize(`value`: RpcRequest): Int {
                var size = value.unknownFields.size
                if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                if (value.method != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
                        value.method)
                if (value.payload != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
                        value.payload)
                // The two UINT32 fields are written as unsigned varints. A negative Int therefore
                // counts as a large unsigned value and takes five bytes.
                if (value.response_timeout_ms != 0) size +=
                        ProtoAdapter.UINT32.encodedSizeWithTag(4, value.response_timeout_ms)
                if (value.version != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5,
                        value.version)
                if (value.compressed_payload != ByteString.EMPTY) size +=
                        ProtoAdapter.BYTES.encodedSizeWithTag(6, value.compressed_payload)
                return size
            }

            // Forward writing emits tags in ascending order 1 to 6, followed by the raw unknown
            // bytes.
            public override fun encode(writer: ProtoWriter, `value`: RpcRequest) {
                if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                if (value.method != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.method)
                if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
                if (value.response_timeout_ms != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4,
                        value.response_timeout_ms)
                if (value.version != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.version)
                if (value.compressed_payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.compressed_payload)
                // Unknown fields are copied back verbatim so that a message passed through this
                // code keeps them.
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter builds output from the end toward the start. Writing
            // unknownFields first and tags from 6 down to 1 therefore yields the same byte layout
            // as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, `value`: RpcRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.compressed_payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.compressed_payload)
                if (value.version != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.version)
                if (value.response_timeout_ms != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4,
                        value.response_timeout_ms)
                if (value.payload != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.payload)
                if (value.method != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.method)
                if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
            }

            // The locals start at the defaults, so a tag missing from the input leaves its field
            // at the default. If a tag appears more than once, the last value read wins.
            public override fun decode(reader: ProtoReader): RpcRequest {
                var id: String = ""
                var method: String = ""
                var payload: String = ""
                var response_timeout_ms: Int = 0
                var version: Int = 0
                var compressed_payload: ByteString = ByteString.EMPTY
                // forEachTag reads tags until this message's bounds end. Tags not matched below
                // are read through readUnknownField, and forEachTag returns them as the
                // unknownFields bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = ProtoAdapter.STRING.decode(reader)
                        2 -> method = ProtoAdapter.STRING.decode(reader)
                        3 -> payload = ProtoAdapter.STRING.decode(reader)
                        // A varint above Int.MAX_VALUE becomes a negative Int here, because UINT32
                        // maps onto Kotlin's signed Int.
                        4 -> response_timeout_ms = ProtoAdapter.UINT32.decode(reader)
                        5 -> version = ProtoAdapter.UINT32.decode(reader)
                        6 -> compressed_payload = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RpcRequest(
                    id = id,
                    method = method,
                    payload = payload,
                    response_timeout_ms = response_timeout_ms,
                    version = version,
                    compressed_payload = compressed_payload,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so redacting only removes unknownFields and keeps
            // every declared field, payload included.
            public override fun redact(`value`: RpcRequest): RpcRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
