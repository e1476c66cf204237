/*
 * Defines DataPacket, an immutable proto3 message that carries routing data (kind, sender identity
 * and sid, destination identities, sequence) plus at most one payload from the oneof named
 * "value". The companion ADAPTER moves it between objects and wire bytes. encodedSize and both
 * encode methods apply the same skip-if-default rules, so the computed size matches the bytes
 * written. decode collects fields into locals and then calls the constructor, whose init block
 * rejects more than one payload, so decode, copy and direct construction all share that rule.
 * equals, hashCode, toString and copy cover every field, and unknownFields keeps bytes from
 * unrecognized tags so they survive a round trip.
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
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Each constructor parameter becomes a read-only property; kind is declared here and defaults to
 * RELIABLE, the proto3 zero value. unknownFields holds the raw bytes of tags the decoder did not
 * recognize, and the adapter writes them back out unchanged.
 */
class DataPacket(
    @field:WireField(
        adapter = "livekit.DataPacket${'$'}Kind#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
        tag = 1
    )
    @Deprecated(message = "kind is deprecated")
    val kind: DataPacket.Kind = DataPacket.Kind.RELIABLE,
    participant_identity: String = "",
    destination_identities: List<String> = listOf(),
    user: UserPacket? = null,
    speaker: ActiveSpeakerUpdate? = null,
    sip_dtmf: SipDTMF? = null,
    transcription: Transcription? = null,
    metrics: MetricsBatch? = null,
    chat_message: ChatMessage? = null,
    rpc_request: RpcRequest? = null,
    rpc_ack: RpcAck? = null,
    rpc_response: RpcResponse? = null,
    stream_header: DataStream.Header? = null,
    stream_chunk: DataStream.Chunk? = null,
    stream_trailer: DataStream.Trailer? = null,
    encrypted_packet: EncryptedPacket? = null,
    sequence: Int = 0,
    participant_sid: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<DataPacket, Nothing>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY means the empty string is never written; the adapter checks for "" before
     * encoding tag 4, so an empty identity and an absent one decode the same way.
     */
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantIdentity",
        schemaIndex = 1,
        tag = 4
    )
    val participant_identity: String = participant_identity

    /**
     * The first member of the "value" oneof; null means this payload is absent, and the adapter
     * writes nothing for a null member.
     */
    @field:WireField(
        adapter = "livekit.UserPacket#ADAPTER",
        tag = 2,
        oneofName = "value",
        schemaIndex = 3
    )
    val user: UserPacket? = user

    /**
     * Deprecated oneof member on tag 3; it is still encoded, decoded, compared and redacted like
     * every other payload.
     */
    @field:WireField(
        adapter = "livekit.ActiveSpeakerUpdate#ADAPTER",
        tag = 3,
        oneofName = "value",
        schemaIndex = 4
    )
    @Deprecated(message = "speaker is deprecated")
    val speaker: ActiveSpeakerUpdate? = speaker

    /**
     * Tags 4 and 5 belong to non-oneof fields, so the oneof tags jump from 3 to 6 here;
     * schemaIndex follows declaration order, not tag number.
     */
    @field:WireField(
        adapter = "livekit.SipDTMF#ADAPTER",
        tag = 6,
        oneofName = "value",
        jsonName = "sipDtmf",
        schemaIndex = 5
    )
    val sip_dtmf: SipDTMF? = sip_dtmf

    @field:WireField(
        adapter = "livekit.Transcription#ADAPTER",
        tag = 7,
        oneofName = "value",
        schemaIndex = 6
    )
    val transcription: Transcription? = transcription

    @field:WireField(
        adapter = "livekit.MetricsBatch#ADAPTER",
        tag = 8,
        oneofName = "value",
        schemaIndex = 7
    )
    val metrics: MetricsBatch? = metrics

    @field:WireField(
        adapter = "livekit.ChatMessage#ADAPTER",
        tag = 9,
        oneofName = "value",
        jsonName = "chatMessage",
        schemaIndex = 8
    )
    val chat_message: ChatMessage? = chat_message

    @field:WireField(
        adapter = "livekit.RpcRequest#ADAPTER",
        tag = 10,
        oneofName = "value",
        jsonName = "rpcRequest",
        schemaIndex = 9
    )
    val rpc_request: RpcRequest? = rpc_request

    @field:WireField(
        adapter = "livekit.RpcAck#ADAPTER",
        tag = 11,
        oneofName = "value",
        jsonName = "rpcAck",
        schemaIndex = 10
    )
    val rpc_ack: RpcAck? = rpc_ack

    @field:WireField(
        adapter = "livekit.RpcResponse#ADAPTER",
        tag = 12,
        oneofName = "value",
        jsonName = "rpcResponse",
        schemaIndex = 11
    )
    val rpc_response: RpcResponse? = rpc_response

    @field:WireField(
        adapter = "livekit.DataStream${'$'}Header#ADAPTER",
        tag = 13,
        oneofName = "value",
        jsonName = "streamHeader",
        schemaIndex = 12
    )
    val stream_header: DataStream.Header? = stream_header

    @field:WireField(
        adapter = "livekit.DataStream${'$'}Chunk#ADAPTER",
        tag = 14,
        oneofName = "value",
        jsonName = "streamChunk",
        schemaIndex = 13
    )
    val stream_chunk: DataStream.Chunk? = stream_chunk

    @field:WireField(
        adapter = "livekit.DataStream${'$'}Trailer#ADAPTER",
        tag = 15,
        oneofName = "value",
        jsonName = "streamTrailer",
        schemaIndex = 14
    )
    val stream_trailer: DataStream.Trailer? = stream_trailer

    /**
     * Tag 18 sits after tags 16 and 17, which belong to sequence and participant_sid, so this last
     * oneof member is out of tag order in every adapter method.
     */
    @field:WireField(
        adapter = "livekit.EncryptedPacket#ADAPTER",
        tag = 18,
        oneofName = "value",
        jsonName = "encryptedPacket",
        schemaIndex = 15
    )
    val encrypted_packet: EncryptedPacket? = encrypted_packet

    /**
     * Sent as UINT32 but stored in a signed Int, so unsigned values at or above 2^31 read back as
     * negative; for example, a wire value of 4294967295 becomes -1. Zero is the default and is
     * never written.
     */
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 16,
        tag = 16
    )
    val sequence: Int = sequence

    /**
     * Empty string is the default and is skipped on encode, like participant_identity.
     */
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantSid",
        schemaIndex = 17,
        tag = 17
    )
    val participant_sid: String = participant_sid

    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED,
        jsonName = "destinationIdentities",
        schemaIndex = 2,
        tag = 5
    )
    /**
     * Stores an immutable copy, so later changes to the caller's list (for example, the mutable
     * list built in decode) cannot change this message.
     */
    val destination_identities: List<String> = immutableCopyOf("destination_identities", destination_identities)

    init {
        // Only the thirteen oneof payloads are counted; kind, identities, sequence and sid are
        // outside the oneof. For example, passing both user and chat_message gives a count of 2
        // and throws IllegalArgumentException, and so does copy or decode input that sets two
        // payloads.
        require(countNonNull(user, speaker, sip_dtmf, transcription, metrics, chat_message, rpc_request, rpc_ack, rpc_response, stream_header, stream_chunk, stream_trailer, encrypted_packet) <= 1) {
            "At most one of user, speaker, sip_dtmf, transcription, metrics, chat_message, rpc_request, rpc_ack, rpc_response, stream_header, stream_chunk, stream_trailer, encrypted_packet may be non-null"
        }
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws, so Kotlin callers change fields through copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares unknownFields before the known fields, so two packets with identical known fields
     * but different unrecognized bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataPacket) return false
        if (unknownFields != other.unknownFields) return false
        if (kind != other.kind) return false
        if (participant_identity != other.participant_identity) return false
        if (destination_identities != other.destination_identities) return false
        if (user != other.user) return false
        if (speaker != other.speaker) return false
        if (sip_dtmf != other.sip_dtmf) return false
        if (transcription != other.transcription) return false
        if (metrics != other.metrics) return false
        if (chat_message != other.chat_message) return false
        if (rpc_request != other.rpc_request) return false
        if (rpc_ack != other.rpc_ack) return false
        if (rpc_response != other.rpc_response) return false
        if (stream_header != other.stream_header) return false
        if (stream_chunk != other.stream_chunk) return false
        if (stream_trailer != other.stream_trailer) return false
        if (encrypted_packet != other.encrypted_packet) return false
        if (sequence != other.sequence) return false
        if (participant_sid != other.participant_sid) return false
        return true
    }

    override fun hashCode(): Int {
        // Reads the hash cached in the inherited field, where 0 means not yet computed; a message
        // whose real hash is 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash, and an absent payload
            // adds 0. Fields are mixed in the same order equals compares them, so equal packets
            // hash equally.
            result = unknownFields.hashCode()
            result = result * 37 + kind.hashCode()
            result = result * 37 + participant_identity.hashCode()
            result = result * 37 + destination_identities.hashCode()
            result = result * 37 + (user?.hashCode() ?: 0)
            result = result * 37 + (speaker?.hashCode() ?: 0)
            result = result * 37 + (sip_dtmf?.hashCode() ?: 0)
            result = result * 37 + (transcription?.hashCode() ?: 0)
            result = result * 37 + (metrics?.hashCode() ?: 0)
            result = result * 37 + (chat_message?.hashCode() ?: 0)
            result = result * 37 + (rpc_request?.hashCode() ?: 0)
            result = result * 37 + (rpc_ack?.hashCode() ?: 0)
            result = result * 37 + (rpc_response?.hashCode() ?: 0)
            result = result * 37 + (stream_header?.hashCode() ?: 0)
            result = result * 37 + (stream_chunk?.hashCode() ?: 0)
            result = result * 37 + (stream_trailer?.hashCode() ?: 0)
            result = result * 37 + (encrypted_packet?.hashCode() ?: 0)
            result = result * 37 + sequence.hashCode()
            result = result * 37 + participant_sid.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // kind, participant_identity, sequence and participant_sid are always printed, even at
        // their defaults. The destination list is printed only when non-empty and a payload only
        // when set, for example DataPacket{kind=RELIABLE, participant_identity=a, sequence=0,
        // participant_sid=}. unknownFields never appears.
        val result = mutableListOf<String>()
        result += """kind=$kind"""
        result += """participant_identity=${sanitize(participant_identity)}"""
        if (destination_identities.isNotEmpty()) result += """destination_identities=${sanitize(destination_identities)}"""
        if (user != null) result += """user=$user"""
        if (speaker != null) result += """speaker=$speaker"""
        if (sip_dtmf != null) result += """sip_dtmf=$sip_dtmf"""
        if (transcription != null) result += """transcription=$transcription"""
        if (metrics != null) result += """metrics=$metrics"""
        if (chat_message != null) result += """chat_message=$chat_message"""
        if (rpc_request != null) result += """rpc_request=$rpc_request"""
        if (rpc_ack != null) result += """rpc_ack=$rpc_ack"""
        if (rpc_response != null) result += """rpc_response=$rpc_response"""
        if (stream_header != null) result += """stream_header=$stream_header"""
        if (stream_chunk != null) result += """stream_chunk=$stream_chunk"""
        if (stream_trailer != null) result += """stream_trailer=$stream_trailer"""
        if (encrypted_packet != null) result += """encrypted_packet=$encrypted_packet"""
        result += """sequence=$sequence"""
        result += """participant_sid=${sanitize(participant_sid)}"""
        return result.joinToString(prefix = "DataPacket{", separator = ", ", postfix = "}")
    }

    /**
     * Builds through the constructor, so the oneof check runs again. To swap the payload on a
     * packet that holds user, clear the old member too: copy(user = null, chat_message = m);
     * copy(chat_message = m) alone has two payloads set and throws.
     */
    fun copy(
        kind: DataPacket.Kind = this.kind,
        participant_identity: String = this.participant_identity,
        destination_identities: List<String> = this.destination_identities,
        user: UserPacket? = this.user,
        speaker: ActiveSpeakerUpdate? = this.speaker,
        sip_dtmf: SipDTMF? = this.sip_dtmf,
        transcription: Transcription? = this.transcription,
        metrics: MetricsBatch? = this.metrics,
        chat_message: ChatMessage? = this.chat_message,
        rpc_request: RpcRequest? = this.rpc_request,
        rpc_ack: RpcAck? = this.rpc_ack,
        rpc_response: RpcResponse? = this.rpc_response,
        stream_header: DataStream.Header? = this.stream_header,
        stream_chunk: DataStream.Chunk? = this.stream_chunk,
        stream_trailer: DataStream.Trailer? = this.stream_trailer,
        encrypted_packet: EncryptedPacket? = this.encrypted_packet,
        sequence: Int = this.sequence,
        participant_sid: String = this.participant_sid,
        unknownFields: ByteString = this.unknownFields
    ): DataPacket = DataPacket(kind, participant_identity, destination_identities, user, speaker, sip_dtmf, transcription, metrics, chat_message, rpc_request, rpc_ack, rpc_response, stream_header, stream_chunk, stream_trailer, encrypted_packet, sequence, participant_sid, unknownFields)

    /**
     * Wire values are fixed by the constructor argument: RELIABLE is 0 and LOSSY is 1.
     */
    @Suppress("DEPRECATION", "DEPRECATION")
    enum class Kind(
        override val `value`: Int
    ) : WireEnum {
        RELIABLE(0),
        LOSSY(1);

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Kind> = object : EnumAdapter<Kind>(
                DataPacket.Kind::class,
                Syntax.PROTO_3,
                RELIABLE
            ) {
                // Delegates to the companion lookup, so the adapter and direct callers map numbers
                // the same way.
                override fun fromValue(`value`: Int): Kind? = Kind.fromValue(value)
            }

            @JvmStatic
            fun fromValue(`value`: Int): Kind? = when (value) {
                0 -> RELIABLE
                1 -> LOSSY
                else -> null
            }
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataPacket> = object : ProtoAdapter<DataPacket>(
            FieldEncoding.LENGTH_DELIMITED, 
            DataPacket::class, 
            "type.googleapis.com/livekit.DataPacket", 
            Syntax.PROTO_3, 
            null,
            "livekit_models.proto"
        ) {
            // Must agree exactly with both encode methods, because a writer that embeds this
            // message uses this size as the length prefix. Scalars skipped at their defaults add
            // nothing here, and a null oneof member adds 0. For example, a packet with only
            // sequence=5 costs 3 bytes: 2 for the key of tag 16 (field 16 shifted left by 3 is
            // 128, which needs two varint bytes) plus 1 for the value.
            override fun encodedSize(value: DataPacket): Int {
                var size = value.unknownFields.size
                if (value.kind != DataPacket.Kind.RELIABLE) size += DataPacket.Kind.ADAPTER.encodedSizeWithTag(1, value.kind)
                if (value.participant_identity != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.participant_identity)
                // Each list element is sized as a separate tag-5 field, and an empty list adds 0.
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.destination_identities)
                size += UserPacket.ADAPTER.encodedSizeWithTag(2, value.user)
                size += ActiveSpeakerUpdate.ADAPTER.encodedSizeWithTag(3, value.speaker)
                size += SipDTMF.ADAPTER.encodedSizeWithTag(6, value.sip_dtmf)
                size += Transcription.ADAPTER.encodedSizeWithTag(7, value.transcription)
                size += MetricsBatch.ADAPTER.encodedSizeWithTag(8, value.metrics)
                size += ChatMessage.ADAPTER.encodedSizeWithTag(9, value.chat_message)
                size += RpcRequest.ADAPTER.encodedSizeWithTag(10, value.rpc_request)
                size += RpcAck.ADAPTER.encodedSizeWithTag(11, value.rpc_ack)
                size += RpcResponse.ADAPTER.encodedSizeWithTag(12, value.rpc_response)
                size += DataStream.Header.ADAPTER.encodedSizeWithTag(13, value.stream_header)
                size += DataStream.Chunk.ADAPTER.encodedSizeWithTag(14, value.stream_chunk)
                size += DataStream.Trailer.ADAPTER.encodedSizeWithTag(15, value.stream_trailer)
                size += EncryptedPacket.ADAPTER.encodedSizeWithTag(18, value.encrypted_packet)
                if (value.sequence != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(16, value.sequence)
                if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(17, value.participant_sid)
                return size
            }

            // Writes front to back: defaults are skipped by the same tests used in encodedSize,
            // null payloads write nothing, and unknownFields come last. Tags 16 and 17 are written
            // before the oneof tags, so the byte order does not follow tag numbers; a protobuf
            // reader accepts fields in any order.
            override fun encode(writer: ProtoWriter, value: DataPacket) {
                if (value.kind != DataPacket.Kind.RELIABLE) DataPacket.Kind.ADAPTER.encodeWithTag(writer, 1, value.kind)
                if (value.participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.participant_identity)
                // Writes one tag-5 string field per identity, in list order; decode appends them
                // back in the same order.
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.destination_identities)
                if (value.sequence != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.sequence)
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 17, value.participant_sid)
                UserPacket.ADAPTER.encodeWithTag(writer, 2, value.user)
                ActiveSpeakerUpdate.ADAPTER.encodeWithTag(writer, 3, value.speaker)
                SipDTMF.ADAPTER.encodeWithTag(writer, 6, value.sip_dtmf)
                Transcription.ADAPTER.encodeWithTag(writer, 7, value.transcription)
                MetricsBatch.ADAPTER.encodeWithTag(writer, 8, value.metrics)
                ChatMessage.ADAPTER.encodeWithTag(writer, 9, value.chat_message)
                RpcRequest.ADAPTER.encodeWithTag(writer, 10, value.rpc_request)
                RpcAck.ADAPTER.encodeWithTag(writer, 11, value.rpc_ack)
                RpcResponse.ADAPTER.encodeWithTag(writer, 12, value.rpc_response)
                DataStream.Header.ADAPTER.encodeWithTag(writer, 13, value.stream_header)
                DataStream.Chunk.ADAPTER.encodeWithTag(writer, 14, value.stream_chunk)
                DataStream.Trailer.ADAPTER.encodeWithTag(writer, 15, value.stream_trailer)
                EncryptedPacket.ADAPTER.encodeWithTag(writer, 18, value.encrypted_packet)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the calls here are the exact
            // reverse of the forward encode, and the finished bytes come out in the same order. If
            // either method is changed, the other must be mirrored.
            override fun encode(writer: ReverseProtoWriter, value: DataPacket) {
                // Called first here so that these bytes end up last, as in the forward encode.
                writer.writeBytes(value.unknownFields)
                EncryptedPacket.ADAPTER.encodeWithTag(writer, 18, value.encrypted_packet)
                DataStream.Trailer.ADAPTER.encodeWithTag(writer, 15, value.stream_trailer)
                DataStream.Chunk.ADAPTER.encodeWithTag(writer, 14, value.stream_chunk)
                DataStream.Header.ADAPTER.encodeWithTag(writer, 13, value.stream_header)
                RpcResponse.ADAPTER.encodeWithTag(writer, 12, value.rpc_response)
                RpcAck.ADAPTER.encodeWithTag(writer, 11, value.rpc_ack)
                RpcRequest.ADAPTER.encodeWithTag(writer, 10, value.rpc_request)
                ChatMessage.ADAPTER.encodeWithTag(writer, 9, value.chat_message)
                MetricsBatch.ADAPTER.encodeWithTag(writer, 8, value.metrics)
                Transcription.ADAPTER.encodeWithTag(writer, 7, value.transcription)
                SipDTMF.ADAPTER.encodeWithTag(writer, 6, value.sip_dtmf)
                ActiveSpeakerUpdate.ADAPTER.encodeWithTag(writer, 3, value.speaker)
                UserPacket.ADAPTER.encodeWithTag(writer, 2, value.user)
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 17, value.participant_sid)
                if (value.sequence != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 16, value.sequence)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.destination_identities)
                if (value.participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.participant_identity)
                if (value.kind != DataPacket.Kind.RELIABLE) DataPacket.Kind.ADAPTER.encodeWithTag(writer, 1, value.kind)
            }

            override fun decode(reader: ProtoReader): DataPacket {
                // Starts every field at its proto3 default, so tags that are absent from the input
                // keep the values the encoders would have skipped.
                var kind: DataPacket.Kind = DataPacket.Kind.RELIABLE
                var participant_identity: String = ""
                val destination_identities = mutableListOf<String>()
                var user: UserPacket? = null
                var speaker: ActiveSpeakerUpdate? = null
                var sip_dtmf: SipDTMF? = null
                var transcription: Transcription? = null
                var metrics: MetricsBatch? = null
                var chat_message: ChatMessage? = null
                var rpc_request: RpcRequest? = null
                var rpc_ack: RpcAck? = null
                var rpc_response: RpcResponse? = null
                var stream_header: DataStream.Header? = null
                var stream_chunk: DataStream.Chunk? = null
                var stream_trailer: DataStream.Trailer? = null
                var encrypted_packet: EncryptedPacket? = null
                var sequence: Int = 0
                var participant_sid: String = ""
                // forEachTag visits every field and returns the bytes collected for unrecognized
                // tags. A repeated scalar or oneof tag overwrites the earlier value (last one
                // wins), while two different oneof tags both stay set and make the constructor
                // throw.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An enum number outside 0..1, such as 2, is kept as a varint in
                        // unknownFields instead of failing; kind keeps its previous value, and
                        // re-encoding writes the 2 back out unchanged.
                        1 -> try {
                            kind = DataPacket.Kind.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        4 -> participant_identity = ProtoAdapter.STRING.decode(reader)
                        // Each occurrence of tag 5 appends one identity, so the list grows in the
                        // order the identities appear on the wire.
                        5 -> destination_identities.add(ProtoAdapter.STRING.decode(reader))
                        2 -> user = UserPacket.ADAPTER.decode(reader)
                        3 -> speaker = ActiveSpeakerUpdate.ADAPTER.decode(reader)
                        6 -> sip_dtmf = SipDTMF.ADAPTER.decode(reader)
                        7 -> transcription = Transcription.ADAPTER.decode(reader)
                        8 -> metrics = MetricsBatch.ADAPTER.decode(reader)
                        9 -> chat_message = ChatMessage.ADAPTER.decode(reader)
                        10 -> rpc_request = RpcRequest.ADAPTER.decode(reader)
                        11 -> rpc_ack = RpcAck.ADAPTER.decode(reader)
                        12 -> rpc_response = RpcResponse.ADAPTER.decode(reader)
                        13 -> stream_header = DataStream.Header.ADAPTER.decode(reader)
                        14 -> stream_chunk = DataStream.Chunk.ADAPTER.decode(reader)
                        15 -> stream_trailer = DataStream.Trailer.ADAPTER.decode(reader)
                        18 -> encrypted_packet = EncryptedPacket.ADAPTER.decode(reader)
                        // Read as UINT32 into an Int, so large unsigned values become negative, as
                        // noted on the property.
                        16 -> sequence = ProtoAdapter.UINT32.decode(reader)
                        17 -> participant_sid = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The constructor copies the mutable destination list and checks the oneof rule,
                // so malformed input with two payloads fails here.
                return DataPacket(
                    kind = kind,
                    participant_identity = participant_identity,
                    destination_identities = destination_identities,
                    user = user,
                    speaker = speaker,
                    sip_dtmf = sip_dtmf,
                    transcription = transcription,
                    metrics = metrics,
                    chat_message = chat_message,
                    rpc_request = rpc_request,
                    rpc_ack = rpc_ack,
                    rpc_response = rpc_response,
                    stream_header = stream_header,
                    stream_chunk = stream_chunk,
                    stream_trailer = stream_trailer,
                    encrypted_packet = encrypted_packet,
                    sequence = sequence,
                    participant_sid = participant_sid,
                    unknownFields = unknownFields
                )
            }

            // Replaces whichever payload is set with its own adapter's redacted form and drops
            // unknownFields. kind, identities, sequence and sid are kept as they are. Because at
            // most one payload is non-null, at most one nested redact runs, and copy re-checks the
            // oneof rule.
            override fun redact(value: DataPacket): DataPacket = value.copy(
                user = value.user?.let(UserPacket.ADAPTER::redact),
                speaker = value.speaker?.let(ActiveSpeakerUpdate.ADAPTER::redact),
                sip_dtmf = value.sip_dtmf?.let(SipDTMF.ADAPTER::redact),
                transcription = value.transcription?.let(Transcription.ADAPTER::redact),
                metrics = value.metrics?.let(MetricsBatch.ADAPTER::redact),
                chat_message = value.chat_message?.let(ChatMessage.ADAPTER::redact),
                rpc_request = value.rpc_request?.let(RpcRequest.ADAPTER::redact),
                rpc_ack = value.rpc_ack?.let(RpcAck.ADAPTER::redact),
                rpc_response = value.rpc_response?.let(RpcResponse.ADAPTER::redact),
                stream_header = value.stream_header?.let(DataStream.Header.ADAPTER::redact),
                stream_chunk = value.stream_chunk?.let(DataStream.Chunk.ADAPTER::redact),
                stream_trailer = value.stream_trailer?.let(DataStream.Trailer.ADAPTER::redact),
                encrypted_packet = value.encrypted_packet?.let(EncryptedPacket.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed serialization version for this class; changing it changes the serialized form's
         * version.
         */
        private const val serialVersionUID: Long = 0L
    }
}
