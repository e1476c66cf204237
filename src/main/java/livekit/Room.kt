/*
 * Holds one room's state as an immutable proto3 message and converts it to and from the protobuf
 * wire format. The constructor takes every field, and the companion ADAPTER does the work of
 * sizing, encoding in both the forward and the reverse writer direction, decoding and redacting.
 * Decoding fills locals that start at proto3 defaults and then builds a Room through the
 * constructor, so the codec list is copied there. Fields equal to their default (empty string,
 * zero, false, null, empty list) are left out of the encoded bytes, and tags the adapter does not
 * recognise survive a round trip through unknownFields. equals, hashCode, toString and copy cover
 * every field plus unknownFields, and hashCode caches its result on the instance.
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
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Room represents a LiveKit room
 */
class Room(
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
    val name: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "emptyTimeout",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val empty_timeout: Int = 0,
    @field:WireField(
        tag = 14,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "departureTimeout",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    val departure_timeout: Int = 0,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "maxParticipants",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    val max_participants: Int = 0,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        jsonName = "creationTime",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    val creation_time: Long = 0L,
    @field:WireField(
        tag = 15,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        jsonName = "creationTimeMs",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    val creation_time_ms: Long = 0L,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "turnPassword",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    val turn_password: String = "",
    enabled_codecs: List<Codec> = emptyList(),
    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 9,
    )
    val metadata: String = "",
    /**
     * number of participants that are active
     */
    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "numParticipants",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 10,
    )
    val num_participants: Int = 0,
    /**
     * number of publishers, who are actively publishing
     */
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "numPublishers",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 11,
    )
    val num_publishers: Int = 0,
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "activeRecording",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 12,
    )
    val active_recording: Boolean = false,
    @field:WireField(
        tag = 13,
        adapter = "livekit.TimedVersion#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 13,
    )
    val version: TimedVersion? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Room, Nothing>(ADAPTER, unknownFields) {
    // enabled_codecs is declared in the class body rather than as a constructor property so the
    // passed list can be copied on the way in; the annotation gives it tag 7 as a repeated Codec
    // field.
    @field:WireField(
        tag = 7,
        adapter = "livekit.Codec#ADAPTER",
        jsonName = "enabledCodecs",
        label = WireField.Label.REPEATED,
        schemaIndex = 8,
    )
    // immutableCopyOf stores an unmodifiable copy, so a caller that keeps mutating its own list,
    // such as decode's mutableListOf, cannot change this message after construction.
    val enabled_codecs: List<Codec> = immutableCopyOf("enabled_codecs", enabled_codecs)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Calling this always throws AssertionError; the hidden deprecation level keeps Kotlin callers
    // from seeing it, and copy is the way to derive a changed Room.
    override fun newBuilder(): Nothing = throw AssertionError(
        "Builders are deprecated and only available in a javaInterop build; " +
        "see https://square.github.io/wire/wire_compiler/#kotlin")

    // Equality is structural over all fourteen fields and unknownFields; the identity check
    // short-circuits the common self-comparison.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Room) return false
        // Raw unknown bytes are compared too, so two rooms with identical known fields but
        // different unrecognised tags are not equal.
        if (unknownFields != other.unknownFields) return false
        if (sid != other.sid) return false
        if (name != other.name) return false
        if (empty_timeout != other.empty_timeout) return false
        if (departure_timeout != other.departure_timeout) return false
        if (max_participants != other.max_participants) return false
        if (creation_time != other.creation_time) return false
        if (creation_time_ms != other.creation_time_ms) return false
        if (turn_password != other.turn_password) return false
        if (enabled_codecs != other.enabled_codecs) return false
        if (metadata != other.metadata) return false
        if (num_participants != other.num_participants) return false
        if (num_publishers != other.num_publishers) return false
        if (active_recording != other.active_recording) return false
        if (version != other.version) return false
        return true
    }

    // The hash is computed once and stored in the hashCode field inherited from Message, where 0
    // means not yet computed; a room whose combined hash happens to be 0 is recomputed on every
    // call, which gives the same value.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 and adds the next field's hash, so
            // field order matters: swapping sid and name values gives a different result.
            result = result * 37 + sid.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + empty_timeout.hashCode()
            result = result * 37 + departure_timeout.hashCode()
            result = result * 37 + max_participants.hashCode()
            result = result * 37 + creation_time.hashCode()
            result = result * 37 + creation_time_ms.hashCode()
            result = result * 37 + turn_password.hashCode()
            result = result * 37 + enabled_codecs.hashCode()
            result = result * 37 + metadata.hashCode()
            result = result * 37 + num_participants.hashCode()
            result = result * 37 + num_publishers.hashCode()
            result = result * 37 + active_recording.hashCode()
            // A null version contributes 0, matching the null check in equals.
            result = result * 37 + (version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    // Builds a readable form from one "name=value" entry per field, joined with ", " inside
    // "Room{...}"; string fields go through sanitize before being embedded.
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """sid=${sanitize(sid)}"""
        result += """name=${sanitize(name)}"""
        result += """empty_timeout=$empty_timeout"""
        result += """departure_timeout=$departure_timeout"""
        result += """max_participants=$max_participants"""
        result += """creation_time=$creation_time"""
        result += """creation_time_ms=$creation_time_ms"""
        result += """turn_password=${sanitize(turn_password)}"""
        // The codec list is shown only when it has elements, so an empty list leaves no
        // enabled_codecs entry.
        if (enabled_codecs.isNotEmpty()) result += """enabled_codecs=$enabled_codecs"""
        result += """metadata=${sanitize(metadata)}"""
        result += """num_participants=$num_participants"""
        result += """num_publishers=$num_publishers"""
        result += """active_recording=$active_recording"""
        // version appears only when present; the scalar fields above are always printed, even at
        // their defaults.
        if (version != null) result += """version=$version"""
        return result.joinToString(prefix = "Room{", separator = ", ", postfix = "}")
    }

    // Every parameter defaults to this instance's value, so naming one argument changes just that
    // field; the result is a new object with its own empty hash cache, and the codec list is
    // copied again by the constructor.
    fun copy(
        sid: String = this.sid,
        name: String = this.name,
        empty_timeout: Int = this.empty_timeout,
        departure_timeout: Int = this.departure_timeout,
        max_participants: Int = this.max_participants,
        creation_time: Long = this.creation_time,
        creation_time_ms: Long = this.creation_time_ms,
        turn_password: String = this.turn_password,
        enabled_codecs: List<Codec> = this.enabled_codecs,
        metadata: String = this.metadata,
        num_participants: Int = this.num_participants,
        num_publishers: Int = this.num_publishers,
        active_recording: Boolean = this.active_recording,
        version: TimedVersion? = this.version,
        unknownFields: ByteString = this.unknownFields,
    ): Room = Room(sid, name, empty_timeout, departure_timeout, max_participants, creation_time,
            creation_time_ms, turn_password, enabled_codecs, metadata, num_participants,
            num_publishers, active_recording, version, unknownFields)

    companion object {
        // ADAPTER is the single codec for Room, exposed as a static field for Java callers; it
        // uses length-delimited encoding, the type URL under type.googleapis.com and proto3 rules.
        @JvmField
        val ADAPTER: ProtoAdapter<Room> = object : ProtoAdapter<Room>(
            FieldEncoding.LENGTH_DELIMITED, 
            Room::class, 
            "type.googleapis.com/livekit.Room", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // Returns the exact byte count encode will write, which the writer needs when this
            // Room is nested in another message and must be length-prefixed; the skip conditions
            // here have to match encode's, or the prefix would disagree with the bytes.
            override fun encodedSize(value: Room): Int {
                var size = value.unknownFields.size
                // For example, sid "ab" costs 4 bytes: one key byte (tag 1, length-delimited), one
                // length byte and two bytes of UTF-8.
                if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sid)
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
                // For example, empty_timeout 300 costs 3 bytes: one key byte for tag 3 plus two
                // varint bytes, because 300 needs nine bits.
                if (value.empty_timeout != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.empty_timeout)
                if (value.departure_timeout != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(14, value.departure_timeout)
                if (value.max_participants != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(4, value.max_participants)
                if (value.creation_time != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.creation_time)
                if (value.creation_time_ms != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(15, value.creation_time_ms)
                if (value.turn_password != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.turn_password)
                // The repeated adapter is called without a guard because an empty list adds
                // nothing; each codec is sized as its own tag-7 entry with its own length prefix.
                size += Codec.ADAPTER.asRepeated().encodedSizeWithTag(7, value.enabled_codecs)
                if (value.metadata != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.metadata)
                if (value.num_participants != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(9, value.num_participants)
                if (value.num_publishers != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(11, value.num_publishers)
                // Only true is encoded, as one key byte plus one value byte; false is the default
                // and adds nothing.
                if (value.active_recording != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(10, value.active_recording)
                // A present version adds its key, its length prefix and the bytes of its own
                // encoding.
                if (value.version != null) size += TimedVersion.ADAPTER.encodedSizeWithTag(13, value.version)
                return size
            }

            // Writes fields in declaration order rather than tag order (tag 14 follows 3, tag 15
            // follows 5), skipping defaults, and appends the saved unknown bytes last.
            override fun encode(writer: ProtoWriter, value: Room) {
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
                if (value.empty_timeout != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.empty_timeout)
                if (value.departure_timeout != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 14, value.departure_timeout)
                if (value.max_participants != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.max_participants)
                if (value.creation_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.creation_time)
                if (value.creation_time_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 15, value.creation_time_ms)
                if (value.turn_password != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.turn_password)
                // Each codec becomes a separate tag-7 entry; an empty list writes nothing.
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.enabled_codecs)
                if (value.metadata != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.metadata)
                if (value.num_participants != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.num_participants)
                if (value.num_publishers != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 11, value.num_publishers)
                if (value.active_recording != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.active_recording)
                if (value.version != null) TimedVersion.ADAPTER.encodeWithTag(writer, 13, value.version)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end backwards, so every step runs in
            // the exact opposite order of the forward encode, which makes both produce the same
            // byte sequence.
            override fun encode(writer: ReverseProtoWriter, value: Room) {
                // Written first here so that it lands last, after all known fields, as in the
                // forward encode.
                writer.writeBytes(value.unknownFields)
                if (value.version != null) TimedVersion.ADAPTER.encodeWithTag(writer, 13, value.version)
                if (value.active_recording != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10, value.active_recording)
                if (value.num_publishers != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 11, value.num_publishers)
                if (value.num_participants != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 9, value.num_participants)
                if (value.metadata != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.metadata)
                Codec.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.enabled_codecs)
                if (value.turn_password != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.turn_password)
                if (value.creation_time_ms != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 15, value.creation_time_ms)
                if (value.creation_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 5, value.creation_time)
                if (value.max_participants != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.max_participants)
                if (value.departure_timeout != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 14, value.departure_timeout)
                if (value.empty_timeout != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.empty_timeout)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
            }

            // Each local starts at its proto3 default, so a field absent from the input keeps that
            // default; forEachTag visits each tag in turn and returns the bytes of the tags it was
            // handed back as unknown.
            override fun decode(reader: ProtoReader): Room {
                var sid: String = ""
                var name: String = ""
                var empty_timeout: Int = 0
                var departure_timeout: Int = 0
                var max_participants: Int = 0
                var creation_time: Long = 0L
                var creation_time_ms: Long = 0L
                var turn_password: String = ""
                val enabled_codecs = mutableListOf<Codec>()
                var metadata: String = ""
                var num_participants: Int = 0
                var num_publishers: Int = 0
                var active_recording: Boolean = false
                var version: TimedVersion? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Scalar tags overwrite their local, so if a tag appears more than once
                        // the last occurrence wins.
                        1 -> sid = ProtoAdapter.STRING.decode(reader)
                        2 -> name = ProtoAdapter.STRING.decode(reader)
                        3 -> empty_timeout = ProtoAdapter.UINT32.decode(reader)
                        14 -> departure_timeout = ProtoAdapter.UINT32.decode(reader)
                        4 -> max_participants = ProtoAdapter.UINT32.decode(reader)
                        5 -> creation_time = ProtoAdapter.INT64.decode(reader)
                        15 -> creation_time_ms = ProtoAdapter.INT64.decode(reader)
                        6 -> turn_password = ProtoAdapter.STRING.decode(reader)
                        // Every tag-7 occurrence appends one decoded codec, preserving input
                        // order.
                        7 -> enabled_codecs.add(Codec.ADAPTER.decode(reader))
                        8 -> metadata = ProtoAdapter.STRING.decode(reader)
                        9 -> num_participants = ProtoAdapter.UINT32.decode(reader)
                        11 -> num_publishers = ProtoAdapter.UINT32.decode(reader)
                        10 -> active_recording = ProtoAdapter.BOOL.decode(reader)
                        // A later version entry replaces an earlier one rather than merging with
                        // it.
                        13 -> version = TimedVersion.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Goes through the public constructor, so the mutable codec list is copied into an
                // immutable one before the message escapes.
                return Room(
                    sid = sid,
                    name = name,
                    empty_timeout = empty_timeout,
                    departure_timeout = departure_timeout,
                    max_participants = max_participants,
                    creation_time = creation_time,
                    creation_time_ms = creation_time_ms,
                    turn_password = turn_password,
                    enabled_codecs = enabled_codecs,
                    metadata = metadata,
                    num_participants = num_participants,
                    num_publishers = num_publishers,
                    active_recording = active_recording,
                    version = version,
                    unknownFields = unknownFields
                )
            }

            // Produces a copy in which each codec and the version are passed through their own
            // adapters' redact and unknown bytes are cleared; every other field, including the
            // string fields, is carried over unchanged by copy's defaults.
            override fun redact(value: Room): Room = value.copy(
                enabled_codecs = value.enabled_codecs.redactElements(Codec.ADAPTER),
                version = value.version?.let(TimedVersion.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the serialization identifier to 0 for Room instances.
        private const val serialVersionUID: Long = 0L
    }
}
