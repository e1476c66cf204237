/*
 * Pairs a data track extension ID with a participant SID as an immutable proto3 message, which the
 * companion ADAPTER reads and writes. Encoding skips fields at their identity values (DTEI_INVALID
 * and the empty string), so encodedSize and both encode paths must apply the same checks. When
 * decode meets an enum number that DataTrackExtensionID does not define, it keeps that number as
 * an unknown varint field, so a later encode writes it back. equals and hashCode include those
 * retained bytes.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Mapping of extension ID to participant SID.
 */
class DataTrackExtensionParticipantSid(
    id: DataTrackExtensionID = DataTrackExtensionID.DTEI_INVALID,
    participant_sid: String = "",
    unknownFields: ByteString = ByteString.EMPTY
) : Message<DataTrackExtensionParticipantSid, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "livekit.DataTrackExtensionID#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    /**
     * DTEI_INVALID is also the proto3 default. It is never written, and decode leaves it in place
     * when tag 1 is absent or holds an undefined number.
     */
    val id: DataTrackExtensionID = id

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantSid",
        schemaIndex = 1
    )
    /**
     * Field 2, left out on encode when empty.
     */
    val participant_sid: String = participant_sid

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; use copy to derive a changed message.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields takes part, so a message carrying an undefined enum number in its unknown
     * bytes differs from one that has only DTEI_INVALID.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataTrackExtensionParticipantSid) return false
        if (unknownFields != other.unknownFields) return false
        if (this.id != other.id) return false
        if (participant_sid != other.participant_sid) return false
        return true
    }

    /**
     * Cached the same way as in the other messages. id adds its enum hashCode, which on the JVM is
     * identity-based, so the value holds steady within one process but can differ between runs.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + id.hashCode()
            result = result * 37 + participant_sid.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * id prints as its constant name, and the SID goes through sanitize.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """id=$id"""
        result += """participant_sid=${sanitize(participant_sid)}"""
        return result.joinToString(prefix = "DataTrackExtensionParticipantSid{", separator = ", ", postfix = "}")
    }

    /**
     * Returns a new instance; any argument not passed keeps this message's value, including
     * unknownFields.
     */
    fun copy(
        id: DataTrackExtensionID = this.id,
        participant_sid: String = this.participant_sid,
        unknownFields: ByteString = this.unknownFields
    ): DataTrackExtensionParticipantSid = DataTrackExtensionParticipantSid(id, participant_sid, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataTrackExtensionParticipantSid> = object :
            ProtoAdapter<DataTrackExtensionParticipantSid>(
            FieldEncoding.LENGTH_DELIMITED,
            DataTrackExtensionParticipantSid::class,
            "type.googleapis.com/livekit.DataTrackExtensionParticipantSid",
            PROTO_3,
            null,
            "livekit_models.proto"
        ) {
            // For example, DTEI_PARTICIPANT_SID costs 1 key byte + 1 varint byte = 2, and SID "PA"
            // costs 1 + 1 + 2 = 4, so the size is 6 plus any unknown bytes.
            override fun encodedSize(value: DataTrackExtensionParticipantSid): Int {
                var size = value.unknownFields.size
                if (value.id != DataTrackExtensionID.DTEI_INVALID) size += DataTrackExtensionID.ADAPTER.encodedSizeWithTag(1, value.id)
                if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.participant_sid)
                return size
            }

            // Ascending tag order, then the unknown bytes, using the same skip checks as
            // encodedSize.
            override fun encode(writer: ProtoWriter, value: DataTrackExtensionParticipantSid) {
                if (value.id != DataTrackExtensionID.DTEI_INVALID) DataTrackExtensionID.ADAPTER.encodeWithTag(writer, 1, value.id)
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.participant_sid)
                writer.writeBytes(value.unknownFields)
            }

            // Mirror of the forward encode, because the reverse writer builds its output from the
            // end.
            override fun encode(writer: ReverseProtoWriter, value: DataTrackExtensionParticipantSid) {
                writer.writeBytes(value.unknownFields)
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.participant_sid)
                if (value.id != DataTrackExtensionID.DTEI_INVALID) DataTrackExtensionID.ADAPTER.encodeWithTag(writer, 1, value.id)
            }

            override fun decode(reader: ProtoReader): DataTrackExtensionParticipantSid {
                var id: DataTrackExtensionID = DataTrackExtensionID.DTEI_INVALID
                var participant_sid: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An undefined number, such as 7, makes the enum adapter throw. The catch
                        // records 7 as an unknown varint under tag 1, and id keeps whatever value
                        // it held before.
                        1 -> try {
                            id = DataTrackExtensionID.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        2 -> participant_sid = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DataTrackExtensionParticipantSid(
                    id = id,
                    participant_sid = participant_sid,
                    unknownFields = unknownFields
                )
            }

            // Drops only unknownFields, so an undefined enum number kept there is discarded too,
            // while id and participant_sid stay as they are.
            override fun redact(value: DataTrackExtensionParticipantSid): DataTrackExtensionParticipantSid = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
