/*
 * Holds one participant's record as an immutable proto3 message and converts it to and from
 * protobuf bytes through the ADAPTER in its companion object. The constructor passes the four
 * collection arguments through immutableCopyOf, while equals, hashCode and copy cover every field
 * plus unknownFields. Encoding sizes the message with encodedSize and then writes it with a
 * forward or reverse writer, skipping any scalar or enum that holds its default so it is absent
 * from the bytes. Decoding starts every field at that same default, so an omitted field reads back
 * unchanged. Enum numbers this code does not know are kept as unknown fields rather than failing
 * the decode.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Constructor parameters carry protobuf tags that are not in declaration order: joined_at_ms is
 * tag 17 but sits after joined_at (tag 6), and schemaIndex records the declaration position.
 * OMIT_IDENTITY marks fields that encode skips when they equal their default. version is a UINT32
 * held in a signed Int, so a wire value above 2147483647 reads back negative. client_protocol is
 * INT32, and protobuf writes a negative int32 as a ten-byte varint. unknownFields holds the bytes
 * of tags this class does not read, so re-encoding keeps them.
 */
class ParticipantInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val sid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val identity: String = "",
    @field:WireField(
        tag = 3,
        adapter = "livekit.ParticipantInfo${'$'}State#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val state: State = State.JOINING,
    tracks: List<TrackInfo> = emptyList(),
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    val metadata: String = "",
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        jsonName = "joinedAt",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    val joined_at: Long = 0L,
    @field:WireField(
        tag = 17,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        jsonName = "joinedAtMs",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    val joined_at_ms: Long = 0L,
    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    val name: String = "",
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 8,
    )
    val version: Int = 0,
    @field:WireField(
        tag = 11,
        adapter = "livekit.ParticipantPermission#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 9,
    )
    val permission: ParticipantPermission? = null,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 10,
    )
    val region: String = "",
    @field:WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "isPublisher",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 11,
    )
    val is_publisher: Boolean = false,
    @field:WireField(
        tag = 14,
        adapter = "livekit.ParticipantInfo${'$'}Kind#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 12,
    )
    val kind: Kind = Kind.STANDARD,
    attributes: Map<String, String> = emptyMap(),
    @field:WireField(
        tag = 16,
        adapter = "livekit.DisconnectReason#ADAPTER",
        jsonName = "disconnectReason",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 14,
    )
    val disconnect_reason: DisconnectReason = DisconnectReason.UNKNOWN_REASON,
    kind_details: List<KindDetail> = emptyList(),
    data_tracks: List<DataTrackInfo> = emptyList(),
    @field:WireField(
        tag = 20,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "clientProtocol",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 17,
    )
    val client_protocol: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantInfo, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 4,
        adapter = "livekit.TrackInfo#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 3,
    )
    // Repeated field, tag 4; the stored list is the result of immutableCopyOf, not the caller's
    // argument. An empty list writes nothing, and on decode each tag-4 occurrence appends one
    // element.
    val tracks: List<TrackInfo> = immutableCopyOf("tracks", tracks)

    // Map field, tag 15, with string keys and values; it has no OMIT_IDENTITY label because an
    // empty map already encodes to no bytes.
    @WireField(
        tag = 15,
        keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 13,
    )
    // Stored as the immutableCopyOf result; equals and hashCode compare the map as a whole, so
    // entry order does not matter.
    val attributes: Map<String, String> = immutableCopyOf("attributes", attributes)

    @WireField(
        tag = 18,
        adapter = "livekit.ParticipantInfo${'$'}KindDetail#ADAPTER",
        jsonName = "kindDetails",
        label = WireField.Label.REPEATED,
        schemaIndex = 15,
    )
    // Repeated enum field, tag 18; its elements come from KindDetail, so decode can only append
    // numbers that KindDetail.fromValue recognises.
    val kind_details: List<KindDetail> = immutableCopyOf("kind_details", kind_details)

    @WireField(
        tag = 19,
        adapter = "livekit.DataTrackInfo#ADAPTER",
        jsonName = "dataTracks",
        label = WireField.Label.REPEATED,
        schemaIndex = 16,
    )
    // Repeated message field, tag 19, handled like tracks: one element per occurrence, and empty
    // means absent.
    val data_tracks: List<DataTrackInfo> = immutableCopyOf("data_tracks", data_tracks)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws, and HIDDEN deprecation stops Kotlin callers from reaching it; build changed
    // values with copy instead.
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Compares unknownFields before the declared fields, so two messages that differ only in
    // unread bytes are unequal.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParticipantInfo) return false
        // Unknown bytes are compared as raw bytes, so the same unknown fields written in a
        // different order also make the messages unequal.
        if (unknownFields != other.unknownFields) return false
        if (sid != other.sid) return false
        if (identity != other.identity) return false
        if (state != other.state) return false
        if (tracks != other.tracks) return false
        if (metadata != other.metadata) return false
        if (joined_at != other.joined_at) return false
        if (joined_at_ms != other.joined_at_ms) return false
        if (name != other.name) return false
        if (version != other.version) return false
        if (permission != other.permission) return false
        if (region != other.region) return false
        if (is_publisher != other.is_publisher) return false
        if (kind != other.kind) return false
        if (attributes != other.attributes) return false
        if (disconnect_reason != other.disconnect_reason) return false
        if (kind_details != other.kind_details) return false
        if (data_tracks != other.data_tracks) return false
        if (client_protocol != other.client_protocol) return false
        return true
    }

    // Caches the result in the inherited hashCode property; zero means "not computed yet", so a
    // message whose real hash is zero recomputes on every call. The cache stays valid because
    // every property is a val and collections are stored from immutableCopyOf.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 and adds the next field's hash; for
            // example, a running value of 2 and a field hash of 5 give 2 * 37 + 5 = 79.
            result = result * 37 + sid.hashCode()
            result = result * 37 + identity.hashCode()
            result = result * 37 + state.hashCode()
            result = result * 37 + tracks.hashCode()
            result = result * 37 + metadata.hashCode()
            result = result * 37 + joined_at.hashCode()
            result = result * 37 + joined_at_ms.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + version.hashCode()
            // An absent permission contributes 0, matching equals, which treats two nulls as
            // equal.
            result = result * 37 + (permission?.hashCode() ?: 0)
            result = result * 37 + region.hashCode()
            result = result * 37 + is_publisher.hashCode()
            result = result * 37 + kind.hashCode()
            result = result * 37 + attributes.hashCode()
            result = result * 37 + disconnect_reason.hashCode()
            result = result * 37 + kind_details.hashCode()
            result = result * 37 + data_tracks.hashCode()
            result = result * 37 + client_protocol.hashCode()
        // Stores the hash only after every field has been folded in, so a partial value is never
        // cached.
        this.hashCode = result
        }
        return result
    }

    // Prints every scalar and enum even at its default, but leaves out empty collections and a
    // null permission. String fields go through sanitize before printing, and unknownFields is
    // never printed.
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """sid=${sanitize(sid)}"""
        result += """identity=${sanitize(identity)}"""
        result += """state=$state"""
        if (tracks.isNotEmpty()) result += """tracks=$tracks"""
        result += """metadata=${sanitize(metadata)}"""
        result += """joined_at=$joined_at"""
        result += """joined_at_ms=$joined_at_ms"""
        result += """name=${sanitize(name)}"""
        result += """version=$version"""
        if (permission != null) result += """permission=$permission"""
        result += """region=${sanitize(region)}"""
        result += """is_publisher=$is_publisher"""
        result += """kind=$kind"""
        if (attributes.isNotEmpty()) result += """attributes=$attributes"""
        result += """disconnect_reason=$disconnect_reason"""
        if (kind_details.isNotEmpty()) result += """kind_details=$kind_details"""
        if (data_tracks.isNotEmpty()) result += """data_tracks=$data_tracks"""
        result += """client_protocol=$client_protocol"""
        // Joins the parts into the form ParticipantInfo{sid=..., identity=..., ...}.
        return result.joinToString(prefix = "ParticipantInfo{", separator = ", ", postfix = "}")
    }

    // Every parameter defaults to the current value, so copy(name = "x") changes only name. The
    // result goes back through the constructor, so collections pass through immutableCopyOf again,
    // and unknownFields is carried over unless it is passed in.
    fun copy(
        sid: String = this.sid,
        identity: String = this.identity,
        state: State = this.state,
        tracks: List<TrackInfo> = this.tracks,
        metadata: String = this.metadata,
        joined_at: Long = this.joined_at,
        joined_at_ms: Long = this.joined_at_ms,
        name: String = this.name,
        version: Int = this.version,
        permission: ParticipantPermission? = this.permission,
        region: String = this.region,
        is_publisher: Boolean = this.is_publisher,
        kind: Kind = this.kind,
        attributes: Map<String, String> = this.attributes,
        disconnect_reason: DisconnectReason = this.disconnect_reason,
        kind_details: List<KindDetail> = this.kind_details,
        data_tracks: List<DataTrackInfo> = this.data_tracks,
        client_protocol: Int = this.client_protocol,
        unknownFields: ByteString = this.unknownFields,
    ): ParticipantInfo = ParticipantInfo(sid, identity, state, tracks, metadata, joined_at,
            joined_at_ms, name, version, permission, region, is_publisher, kind, attributes,
            disconnect_reason, kind_details, data_tracks, client_protocol, unknownFields)

    // Wire values for the participant's state; value is the number written to the wire, and
    // JOINING (0) is the proto3 default that encode omits.
    enum class State(
        override val value: Int,
    ) : WireEnum {
        JOINING(0),
        JOINED(1),
        ACTIVE(2),
        DISCONNECTED(3),
        ;

        // The companion object exposes ADAPTER for State fields.
        companion object {
            /**
             * JOINING is passed as the adapter's identity value, the constant that stands for 0.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<State> = object : EnumAdapter<State>(
                State::class,
                Syntax.PROTO_3,
                JOINING
            ) {
                // Delegates to fromValue; a null result makes the enum adapter throw
                // EnumConstantNotFoundException, which ParticipantInfo's decode catches for tag 3.
                override fun fromValue(value: Int): State? = State.fromValue(value)
            }

            /**
             * Maps only 0 through 3; any other number, such as 4 or -1, gives null.
             */
            @JvmStatic
            fun fromValue(value: Int): State? = when (value) {
                0 -> JOINING
                1 -> JOINED
                2 -> ACTIVE
                3 -> DISCONNECTED
                else -> null
            }
        }
    }

    // Participant kinds; the numbers are not contiguous, because 5 and 6 have no constant.
    enum class Kind(
        override val value: Int,
    ) : WireEnum {
        /**
         * STANDARD (0) is the default, so a STANDARD participant writes no tag-14 field.
         */
        STANDARD(0),
        INGRESS(1),
        EGRESS(2),
        SIP(3),
        AGENT(4),
        /**
         * CONNECTOR and BRIDGE use 7 and 8, so changing them would change what earlier-encoded
         * bytes decode to.
         */
        CONNECTOR(7),
        BRIDGE(8),
        ;

        companion object {
            /**
             * STANDARD is the identity value given to this enum's adapter.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Kind> = object : EnumAdapter<Kind>(
                Kind::class,
                Syntax.PROTO_3,
                STANDARD
            ) {
                // Null from fromValue becomes EnumConstantNotFoundException, which decode catches
                // for tag 14.
                override fun fromValue(value: Int): Kind? = Kind.fromValue(value)
            }

            /**
             * Returns null for 5, 6, negatives and anything above 8; for example, fromValue(7)
             * gives CONNECTOR and fromValue(5) gives null.
             */
            @JvmStatic
            fun fromValue(value: Int): Kind? = when (value) {
                0 -> STANDARD
                1 -> INGRESS
                2 -> EGRESS
                3 -> SIP
                4 -> AGENT
                7 -> CONNECTOR
                8 -> BRIDGE
                else -> null
            }
        }
    }

    // Extra detail codes for a participant, used only as elements of the repeated kind_details
    // field.
    enum class KindDetail(
        override val value: Int,
    ) : WireEnum {
        /**
         * CLOUD_AGENT is 0, which makes it this enum's default and the identity value of its
         * adapter.
         */
        CLOUD_AGENT(0),
        FORWARDED(1),
        CONNECTOR_WHATSAPP(2),
        CONNECTOR_TWILIO(3),
        BRIDGE_RTSP(4),
        ;

        companion object {
            /**
             * This adapter is used both for sizing and writing elements (through asRepeated) and
             * for reading them (through tryDecode).
             */
            @JvmField
            val ADAPTER: ProtoAdapter<KindDetail> = object : EnumAdapter<KindDetail>(
                KindDetail::class,
                Syntax.PROTO_3,
                CLOUD_AGENT
            ) {
                // Same delegation as the other enums: an unmapped number becomes
                // EnumConstantNotFoundException.
                override fun fromValue(value: Int): KindDetail? = KindDetail.fromValue(value)
            }

            /**
             * Recognises 0 through 4 only; fromValue(5) returns null.
             */
            @JvmStatic
            fun fromValue(value: Int): KindDetail? = when (value) {
                0 -> CLOUD_AGENT
                1 -> FORWARDED
                2 -> CONNECTOR_WHATSAPP
                3 -> CONNECTOR_TWILIO
                4 -> BRIDGE_RTSP
                else -> null
            }
        }
    }

    // The companion object holds the message adapter and the serialization constant.
    companion object {
        /**
         * The adapter is LENGTH_DELIMITED because the message is written as a length-prefixed
         * field when it is nested in another message. The type URL and the proto file name
         * identify this message type.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<ParticipantInfo> = object : ProtoAdapter<ParticipantInfo>(
            FieldEncoding.LENGTH_DELIMITED, 
            ParticipantInfo::class, 
            "type.googleapis.com/livekit.ParticipantInfo", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // Built on first use and then reused by encodedSize, both encode methods and decode.
            private val attributesAdapter: ProtoAdapter<Map<String, String>> by lazy {
                ProtoAdapter.newMapAdapter(STRING, STRING)
            }

            // Must add up exactly the bytes encode writes, field by field with the same skip
            // conditions, because the writer relies on this size for length prefixes.
            override fun encodedSize(value: ParticipantInfo): Int {
                var size = value.unknownFields.size
                // The size includes the tag key and the length prefix; for example, sid "ab" under
                // tag 1 costs 1 key byte, 1 length byte and 2 data bytes, 4 in total.
                if (value.sid != "") size += STRING.encodedSizeWithTag(1, value.sid)
                if (value.identity != "") size += STRING.encodedSizeWithTag(2, value.identity)
                if (value.state != State.JOINING) size += State.ADAPTER.encodedSizeWithTag(3, value.state)
                // Repeated adapters sum the size of each element, so an empty list adds nothing.
                size += TrackInfo.ADAPTER.asRepeated().encodedSizeWithTag(4, value.tracks)
                if (value.metadata != "") size += STRING.encodedSizeWithTag(5, value.metadata)
                if (value.joined_at != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.joined_at)
                // Field numbers above 15 need a two-byte key, since 17 shifted left by 3 is 136,
                // which does not fit in one varint byte.
                if (value.joined_at_ms != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(17, value.joined_at_ms)
                if (value.name != "") size += STRING.encodedSizeWithTag(9, value.name)
                if (value.version != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(10, value.version)
                if (value.permission != null) size += ParticipantPermission.ADAPTER.encodedSizeWithTag(11, value.permission)
                if (value.region != "") size += STRING.encodedSizeWithTag(12, value.region)
                // A true flag costs 2 bytes, 1 for the key and 1 for the value; false is skipped
                // entirely.
                if (value.is_publisher != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(13, value.is_publisher)
                if (value.kind != Kind.STANDARD) size += Kind.ADAPTER.encodedSizeWithTag(14, value.kind)
                // Each map entry is sized as a nested key/value message under tag 15; an empty map
                // adds nothing.
                size += attributesAdapter.encodedSizeWithTag(15, value.attributes)
                if (value.disconnect_reason != DisconnectReason.UNKNOWN_REASON) size += DisconnectReason.ADAPTER.encodedSizeWithTag(16, value.disconnect_reason)
                size += KindDetail.ADAPTER.asRepeated().encodedSizeWithTag(18, value.kind_details)
                size += DataTrackInfo.ADAPTER.asRepeated().encodedSizeWithTag(19, value.data_tracks)
                if (value.client_protocol != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(20, value.client_protocol)
                return size
            }

            // Writes fields in declaration order, so tag 17 comes between tags 6 and 9; protobuf
            // readers accept fields in any order.
            override fun encode(writer: ProtoWriter, value: ParticipantInfo) {
                // Each default-skip condition here must match the one in encodedSize and in the
                // reverse encoder.
                if (value.sid != "") STRING.encodeWithTag(writer, 1, value.sid)
                if (value.identity != "") STRING.encodeWithTag(writer, 2, value.identity)
                if (value.state != State.JOINING) State.ADAPTER.encodeWithTag(writer, 3, value.state)
                TrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.tracks)
                if (value.metadata != "") STRING.encodeWithTag(writer, 5, value.metadata)
                if (value.joined_at != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.joined_at)
                if (value.joined_at_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 17, value.joined_at_ms)
                if (value.name != "") STRING.encodeWithTag(writer, 9, value.name)
                if (value.version != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.version)
                // A null permission writes nothing, which matches the null that decode starts
                // with.
                if (value.permission != null) ParticipantPermission.ADAPTER.encodeWithTag(writer, 11, value.permission)
                if (value.region != "") STRING.encodeWithTag(writer, 12, value.region)
                if (value.is_publisher != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.is_publisher)
                if (value.kind != Kind.STANDARD) Kind.ADAPTER.encodeWithTag(writer, 14, value.kind)
                attributesAdapter.encodeWithTag(writer, 15, value.attributes)
                if (value.disconnect_reason != DisconnectReason.UNKNOWN_REASON) DisconnectReason.ADAPTER.encodeWithTag(writer, 16, value.disconnect_reason)
                KindDetail.ADAPTER.asRepeated().encodeWithTag(writer, 18, value.kind_details)
                DataTrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 19, value.data_tracks)
                if (value.client_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 20, value.client_protocol)
                // Unknown fields go last, after every known field.
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so this method lists the
            // statements of the forward encode in exact reverse and yields the same bytes. Any
            // added field must be mirrored in both methods.
            override fun encode(writer: ReverseProtoWriter, value: ParticipantInfo) {
                // Written first here so that, once the buffer is reversed, the unknown bytes end
                // up last, as in the forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.client_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 20, value.client_protocol)
                DataTrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 19, value.data_tracks)
                KindDetail.ADAPTER.asRepeated().encodeWithTag(writer, 18, value.kind_details)
                if (value.disconnect_reason != DisconnectReason.UNKNOWN_REASON) DisconnectReason.ADAPTER.encodeWithTag(writer, 16, value.disconnect_reason)
                attributesAdapter.encodeWithTag(writer, 15, value.attributes)
                if (value.kind != Kind.STANDARD) Kind.ADAPTER.encodeWithTag(writer, 14, value.kind)
                if (value.is_publisher != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.is_publisher)
                if (value.region != "") STRING.encodeWithTag(writer, 12, value.region)
                if (value.permission != null) ParticipantPermission.ADAPTER.encodeWithTag(writer, 11, value.permission)
                if (value.version != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.version)
                if (value.name != "") STRING.encodeWithTag(writer, 9, value.name)
                if (value.joined_at_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 17, value.joined_at_ms)
                if (value.joined_at != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.joined_at)
                if (value.metadata != "") STRING.encodeWithTag(writer, 5, value.metadata)
                TrackInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.tracks)
                if (value.state != State.JOINING) State.ADAPTER.encodeWithTag(writer, 3, value.state)
                if (value.identity != "") STRING.encodeWithTag(writer, 2, value.identity)
                if (value.sid != "") STRING.encodeWithTag(writer, 1, value.sid)
            }

            // Every local starts at its default, so a field missing from the input keeps that
            // default. forEachTag calls the block once per field and returns the bytes of the
            // fields it passed to readUnknownField or addUnknownField.
            override fun decode(reader: ProtoReader): ParticipantInfo {
                var sid: String = ""
                var identity: String = ""
                var state: State = State.JOINING
                val tracks = mutableListOf<TrackInfo>()
                var metadata: String = ""
                var joined_at: Long = 0L
                var joined_at_ms: Long = 0L
                var name: String = ""
                var version: Int = 0
                var permission: ParticipantPermission? = null
                var region: String = ""
                var is_publisher: Boolean = false
                var kind: Kind = Kind.STANDARD
                val attributes = mutableMapOf<String, String>()
                var disconnect_reason: DisconnectReason = DisconnectReason.UNKNOWN_REASON
                var client_protocol: Int = 0
                val kind_details = mutableListOf<KindDetail>()
                val data_tracks = mutableListOf<DataTrackInfo>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // For scalars and strings a later occurrence of the same tag replaces the
                        // earlier one.
                        1 -> sid = STRING.decode(reader)
                        2 -> identity = STRING.decode(reader)
                        // An unknown enum number leaves state at its current value and saves the
                        // raw number under tag 3. For example, a wire value of 9 leaves state at
                        // JOINING; encode then skips state but writes the saved unknown field, so
                        // the 9 survives a round trip.
                        3 -> try { state = State.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        // Repeated fields grow by one element per occurrence of the tag.
                        4 -> tracks.add(TrackInfo.ADAPTER.decode(reader))
                        5 -> metadata = STRING.decode(reader)
                        6 -> joined_at = ProtoAdapter.INT64.decode(reader)
                        17 -> joined_at_ms = ProtoAdapter.INT64.decode(reader)
                        9 -> name = STRING.decode(reader)
                        10 -> version = ProtoAdapter.UINT32.decode(reader)
                        // Assignment replaces any earlier permission instead of merging the two.
                        11 -> permission = ParticipantPermission.ADAPTER.decode(reader)
                        12 -> region = STRING.decode(reader)
                        13 -> is_publisher = ProtoAdapter.BOOL.decode(reader)
                        14 -> try { kind = Kind.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        // Each tag-15 occurrence carries entries that putAll adds; a key seen
                        // again overwrites its earlier value.
                        15 -> attributes.putAll(attributesAdapter.decode(reader))
                        16 -> try { disconnect_reason = DisconnectReason.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        // The branch order does not matter, because each tag matches exactly one
                        // branch.
                        20 -> client_protocol = ProtoAdapter.INT32.decode(reader)
                        18 -> try { 
                              // tryDecode appends recognised constants to kind_details; an unknown
                              // number goes to the catch block and is kept as an unknown varint
                              // under tag 18.
                              KindDetail.ADAPTER.tryDecode(reader, kind_details) 
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) { 
                              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) 
                        }
                        // Each occurrence decodes one DataTrackInfo and appends it.
                        19 -> data_tracks.add(DataTrackInfo.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Passes the mutable lists and map to the constructor, which stores them through
                // immutableCopyOf.
                return ParticipantInfo(
                    sid = sid,
                    identity = identity,
                    state = state,
                    tracks = tracks,
                    metadata = metadata,
                    joined_at = joined_at,
                    joined_at_ms = joined_at_ms,
                    name = name,
                    version = version,
                    permission = permission,
                    region = region,
                    is_publisher = is_publisher,
                    kind = kind,
                    attributes = attributes,
                    disconnect_reason = disconnect_reason,
                    kind_details = kind_details,
                    data_tracks = data_tracks,
                    client_protocol = client_protocol,
                    unknownFields = unknownFields
                )
            }

            // Redacts nested tracks, permission and data_tracks through their own adapters and
            // drops unknownFields, since those bytes cannot be inspected. No field of this class
            // is marked redacted, so its own strings and numbers are kept.
            override fun redact(value: ParticipantInfo): ParticipantInfo = value.copy(
                tracks = value.tracks.redactElements(TrackInfo.ADAPTER),
                permission = value.permission?.let(ParticipantPermission.ADAPTER::redact),
                data_tracks = value.data_tracks.redactElements(DataTrackInfo.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * A fixed serialization version for the message class.
         */
        private const val serialVersionUID: Long = 0L
    }
}
