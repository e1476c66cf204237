/*
 * An immutable proto3 message that pairs an opaque join_request byte payload with a Compression
 * value. The code here does not compress or decompress the payload; it only stores and transmits
 * the marker beside the bytes. The companion ADAPTER sizes, encodes, decodes and redacts
 * instances, and it leaves out fields that hold their defaults (NONE and empty bytes). Compression
 * has its own EnumAdapter. When decoding meets an enum number this code does not know, the number
 * is kept as an unknown field rather than rejected.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import kotlin.DeprecationLevel
import kotlin.jvm.JvmStatic
import okio.ByteString

class WrappedJoinRequest(
    @field:WireField(
        tag = 1,
        adapter = "livekit.WrappedJoinRequest${'$'}Compression#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    @JvmField
    val compression: Compression = Compression.NONE,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "joinRequest",
        schemaIndex = 1
    )
    @JvmField
    val join_request: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<WrappedJoinRequest, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is WrappedJoinRequest) return false
        // Equality includes the preserved unknown bytes, so a message that arrived with an
        // unrecognised compression number is not equal to the same message without it.
        if (unknownFields != other.unknownFields) return false
        if (compression != other.compression) return false
        if (join_request != other.join_request) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited field, with 0 standing for not yet computed.
        // ByteString hashes by content, so equal payloads hash equally.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + compression.hashCode()
            result = result * 37 + join_request.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """compression=$compression"""
        // The payload is printed by ByteString's own toString rather than by sanitize.
        result += """join_request=$join_request"""
        return result.joinToString(prefix = "WrappedJoinRequest{", separator = ", ", postfix = "}")
    }

    fun copy(
        compression: Compression = this.compression,
        join_request: ByteString = this.join_request,
        unknownFields: ByteString = this.unknownFields
    ): WrappedJoinRequest = WrappedJoinRequest(compression, join_request, unknownFields)

    /**
     * Each constant carries its wire number; NONE (0) is the proto3 default, so it is never
     * written to the wire.
     */
    enum class Compression(
        override val value: Int
    ) : WireEnum {
        NONE(0),

        GZIP(1);

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Compression> = object : EnumAdapter<Compression>(
                Compression::class,
                Syntax.PROTO_3,
                NONE
            ) {
                // Returning null here for an unknown number makes the adapter's decode throw
                // EnumConstantNotFoundException, which the message decoder catches.
                override fun fromValue(value: Int): Compression? = Compression.fromValue(value)
            }

            @JvmStatic
            fun fromValue(value: Int): Compression? = when (value) {
                0 -> NONE
                1 -> GZIP
                else -> null
            }
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<WrappedJoinRequest> = object : ProtoAdapter<WrappedJoinRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            WrappedJoinRequest::class,
            "type.googleapis.com/livekit.WrappedJoinRequest",
            Syntax.PROTO_3,
            null,
            "livekit_rtc.proto"
        ) {
            // For example, GZIP costs 2 bytes (tag plus varint 1) and a 3-byte payload costs 5
            // bytes (tag, length, data), so the total is 7 bytes plus any unknown bytes.
            override fun encodedSize(value: WrappedJoinRequest): Int {
                var size = value.unknownFields.size
                if (value.compression != WrappedJoinRequest.Compression.NONE) size +=
                        WrappedJoinRequest.Compression.ADAPTER.encodedSizeWithTag(1,
                        value.compression)
                // ByteString equality is by content, so any zero-length payload is skipped, not
                // only the EMPTY instance itself.
                if (value.join_request != ByteString.EMPTY) size +=
                        ProtoAdapter.BYTES.encodedSizeWithTag(2, value.join_request)
                return size
            }

            override fun encode(writer: ProtoWriter, value: WrappedJoinRequest) {
                if (value.compression != WrappedJoinRequest.Compression.NONE)
                        WrappedJoinRequest.Compression.ADAPTER.encodeWithTag(writer, 1,
                        value.compression)
                if (value.join_request != ByteString.EMPTY)
                        ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.join_request)
                writer.writeBytes(value.unknownFields)
            }

            // Writing in reverse (unknown bytes, then tag 2, then tag 1) yields the same layout as
            // the forward encode, with tag 1 first.
            override fun encode(writer: ReverseProtoWriter, value: WrappedJoinRequest) {
                writer.writeBytes(value.unknownFields)
                if (value.join_request != ByteString.EMPTY)
                        ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.join_request)
                if (value.compression != WrappedJoinRequest.Compression.NONE)
                        WrappedJoinRequest.Compression.ADAPTER.encodeWithTag(writer, 1,
                        value.compression)
            }

            override fun decode(reader: ProtoReader): WrappedJoinRequest {
                // If a tag is absent, these defaults stand; if a tag repeats, the last occurrence
                // wins.
                var compression: WrappedJoinRequest.Compression = WrappedJoinRequest.Compression.NONE
                var join_request: ByteString = ByteString.EMPTY
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An unrecognised number, such as 5, leaves compression unchanged and is
                        // stored as a varint unknown field under tag 1, so re-encoding writes it
                        // back.
                        1 -> try {
                            compression = WrappedJoinRequest.Compression.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> join_request = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return WrappedJoinRequest(
                    compression = compression,
                    join_request = join_request,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are dropped; compression and the join_request payload are
            // kept as they are.
            override fun redact(value: WrappedJoinRequest): WrappedJoinRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
