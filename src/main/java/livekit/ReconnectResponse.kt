/*
 * Defines an immutable protobuf message with a repeated ICEServer list, two optional nested
 * messages and an unsigned 32-bit counter, plus the ADAPTER that converts it to and from the wire
 * format. Encoding goes through encodedSize and one of the two encode overloads, and decoding
 * builds a fresh instance from the tags that decode reads. Tags that decode does not recognise are
 * kept as raw bytes in unknownFields, written back out on encode and counted by equals and
 * hashCode. Instances are changed only by making new ones with copy, which redact also uses.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * A field left at its default (empty list, null or 0) is not written when encoding, so a decoded
 * message cannot tell an absent field from one that was sent with its default value.
 */
class ReconnectResponse(
    ice_servers: List<ICEServer> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "livekit.ClientConfiguration#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "clientConfiguration",
        schemaIndex = 1
    )
    val client_configuration: ClientConfiguration? = null,
    @field:WireField(
        tag = 3,
        adapter = "livekit.ServerInfo#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "serverInfo",
        schemaIndex = 2
    )
    val server_info: ServerInfo? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "lastMessageSeq",
        schemaIndex = 3
    )
    val last_message_seq: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<ReconnectResponse, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "livekit.ICEServer#ADAPTER",
        label = WireField.Label.REPEATED,
        jsonName = "iceServers",
        schemaIndex = 0
    )
    /**
     * This property shadows the constructor parameter of the same name, so every read of
     * ice_servers inside the class sees the result of immutableCopyOf and never the caller's raw
     * argument.
     */
    val ice_servers: List<ICEServer> = immutableCopyOf("ice_servers", ice_servers)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError; build changed instances with copy instead.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields is part of equality, so two messages with the same known fields but different
     * unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ReconnectResponse) return false
        if (unknownFields != other.unknownFields) return false
        if (ice_servers != other.ice_servers) return false
        if (client_configuration != other.client_configuration) return false
        if (server_info != other.server_info) return false
        if (last_message_seq != other.last_message_seq) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
     * message whose hash really is 0 is recomputed on every call.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + ice_servers.hashCode()
            result = result * 37 + (client_configuration?.hashCode() ?: 0)
            result = result * 37 + (server_info?.hashCode() ?: 0)
            result = result * 37 + last_message_seq.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * The empty list and null fields are left out, but last_message_seq is always printed, even
     * when it is 0.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (ice_servers.isNotEmpty()) result += """ice_servers=$ice_servers"""
        if (client_configuration != null) result += """client_configuration=$client_configuration"""
        if (server_info != null) result += """server_info=$server_info"""
        result += """last_message_seq=$last_message_seq"""
        return result.joinToString(prefix = "ReconnectResponse{", separator = ", ", postfix = "}")
    }

    fun copy(
        ice_servers: List<ICEServer> = this.ice_servers,
        client_configuration: ClientConfiguration? = this.client_configuration,
        server_info: ServerInfo? = this.server_info,
        last_message_seq: Int = this.last_message_seq,
        unknownFields: ByteString = this.unknownFields
    ): ReconnectResponse = ReconnectResponse(ice_servers, client_configuration, server_info, last_message_seq, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ReconnectResponse> = object : ProtoAdapter<ReconnectResponse>(
            FieldEncoding.LENGTH_DELIMITED, 
            ReconnectResponse::class, 
            "type.googleapis.com/livekit.ReconnectResponse", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // This must give exactly the byte count that encode writes, so each condition mirrors
            // encode; for example, last_message_seq = 5 adds one tag byte and one varint byte, 2
            // in all, while 0 adds nothing.
            override fun encodedSize(value: ReconnectResponse): Int {
                var size = value.unknownFields.size
                size += ICEServer.ADAPTER.asRepeated().encodedSizeWithTag(1, value.ice_servers)
                if (value.client_configuration != null) size += ClientConfiguration.ADAPTER.encodedSizeWithTag(2, value.client_configuration)
                if (value.server_info != null) size += ServerInfo.ADAPTER.encodedSizeWithTag(3, value.server_info)
                if (value.last_message_seq != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(4, value.last_message_seq)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ReconnectResponse) {
                // asRepeated writes each element as its own tag-1 record, and an empty list writes
                // nothing.
                ICEServer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.ice_servers)
                if (value.client_configuration != null) ClientConfiguration.ADAPTER.encodeWithTag(writer, 2, value.client_configuration)
                if (value.server_info != null) ServerInfo.ADAPTER.encodeWithTag(writer, 3, value.server_info)
                if (value.last_message_seq != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.last_message_seq)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so fields go in the opposite order
            // to the forward encode to produce the same bytes.
            override fun encode(writer: ReverseProtoWriter, value: ReconnectResponse) {
                writer.writeBytes(value.unknownFields)
                if (value.last_message_seq != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.last_message_seq)
                if (value.server_info != null) ServerInfo.ADAPTER.encodeWithTag(writer, 3, value.server_info)
                if (value.client_configuration != null) ClientConfiguration.ADAPTER.encodeWithTag(writer, 2, value.client_configuration)
                ICEServer.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.ice_servers)
            }

            override fun decode(reader: ProtoReader): ReconnectResponse {
                var ice_servers: MutableList<ICEServer>? = null
                var client_configuration: ClientConfiguration? = null
                var server_info: ServerInfo? = null
                var last_message_seq = 0
                // forEachTag runs the block once per tag read and returns the bytes that
                // readUnknownField collected for tags not handled here.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> {
                            // The list is created only when a tag 1 arrives; if none does, orEmpty
                            // turns the null into an empty list.
                            if (ice_servers == null) {
                                ice_servers = mutableListOf()
                            }
                            ice_servers!!.add(ICEServer.ADAPTER.decode(reader))
                        }
                        // If tag 2 or tag 3 appears more than once, the later message replaces the
                        // earlier one rather than being merged with it.
                        2 -> client_configuration = ClientConfiguration.ADAPTER.decode(reader)
                        3 -> server_info = ServerInfo.ADAPTER.decode(reader)
                        // The unsigned value is held in a signed Int, so a wire value of
                        // 4294967295 reads as -1.
                        4 -> last_message_seq = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ReconnectResponse(
                    ice_servers = ice_servers.orEmpty(),
                    client_configuration = client_configuration,
                    server_info = server_info,
                    last_message_seq = last_message_seq,
                    unknownFields = unknownFields
                )
            }

            // Nested messages and list elements are redacted through their own adapters, unknown
            // fields are dropped, and last_message_seq is kept unchanged.
            override fun redact(value: ReconnectResponse): ReconnectResponse = value.copy(
                ice_servers = value.ice_servers.redactElements(ICEServer.ADAPTER),
                client_configuration = value.client_configuration?.let(ClientConfiguration.ADAPTER::redact),
                server_info = value.server_info?.let(ServerInfo.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
