/*
 * Holds one publisher's SID string and the last sequence number received from it, as an immutable
 * proto3 message that the companion ADAPTER converts to and from the protobuf wire format. Callers
 * build values through the constructor or copy, and decode builds a new instance from the tags it
 * reads. encodedSize and both encode paths skip fields that still hold their default, so an
 * all-default message encodes to nothing but its retained unknown bytes. Tags that decode does not
 * recognise are kept in unknownFields and written back on encode, so they survive a round trip;
 * equals and hashCode count them, and toString does not.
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
 * Publisher data channel receive state.
 */
class DataChannelReceiveState(
    publisher_sid: String = "",
    last_seq: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<DataChannelReceiveState, Nothing>(ADAPTER, unknownFields) {
    /**
     * The SID of the publisher
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "publisherSid",
        schemaIndex = 0
    )
    /**
     * Written as field 1 only when not empty, so after decoding, an empty SID and an absent field
     * look the same.
     */
    val publisher_sid: String = publisher_sid

    /**
     * Last sequence number received from this publisher
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "lastSeq",
        schemaIndex = 1
    )
    /**
     * Sent as an unsigned 32-bit varint but held in a signed Int, so wire values above
     * Int.MAX_VALUE show up negative here (4294967295 reads as -1); zero is never written.
     */
    val last_seq: Int = last_seq

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws, so Kotlin code derives changed values through copy instead; the HIDDEN level
     * keeps it out of Kotlin source.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields is compared first, so two messages with the same SID and sequence but
     * different retained unknown bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataChannelReceiveState) return false
        if (unknownFields != other.unknownFields) return false
        if (publisher_sid != other.publisher_sid) return false
        if (last_seq != other.last_seq) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode field, and zero means not yet computed, so a
     * message whose hash really is zero is recomputed on every call, with the same answer each
     * time.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + publisher_sid.hashCode()
            result = result * 37 + last_seq.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Only the SID goes through sanitize; last_seq is printed as is, and unknownFields is left
     * out.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """publisher_sid=${sanitize(publisher_sid)}"""
        result += """last_seq=$last_seq"""
        return result.joinToString(prefix = "DataChannelReceiveState{", separator = ", ", postfix = "}")
    }

    fun copy(
        publisher_sid: String = this.publisher_sid,
        last_seq: Int = this.last_seq,
        unknownFields: ByteString = this.unknownFields
    ): DataChannelReceiveState = DataChannelReceiveState(publisher_sid, last_seq, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataChannelReceiveState> = object :
            ProtoAdapter<DataChannelReceiveState>(
            FieldEncoding.LENGTH_DELIMITED,
            DataChannelReceiveState::class,
            "type.googleapis.com/livekit.DataChannelReceiveState",
            PROTO_3,
            null,
            "livekit_rtc.proto"
        ) {
            // Must agree with what encode writes: the unknown bytes plus each non-default field
            // with its tag. For example, SID "ab" costs 1 key byte + 1 length byte + 2 = 4, and
            // last_seq 5 costs 1 key byte + 1 varint byte = 2, for 6 in all.
            override fun encodedSize(value: DataChannelReceiveState): Int {
                var size = value.unknownFields.size
                if (value.publisher_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.publisher_sid)
                if (value.last_seq != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.last_seq)
                return size
            }

            // Writes fields in ascending tag order and then the unknown bytes, using the same
            // default checks as encodedSize.
            override fun encode(writer: ProtoWriter, value: DataChannelReceiveState) {
                if (value.publisher_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.publisher_sid)
                if (value.last_seq != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.last_seq)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its output back to front, so these steps run in the
            // opposite order to the forward encode, which gives the same byte layout.
            override fun encode(writer: ReverseProtoWriter, value: DataChannelReceiveState) {
                writer.writeBytes(value.unknownFields)
                if (value.last_seq != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.last_seq)
                if (value.publisher_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.publisher_sid)
            }

            // Both locals start at their defaults, so a missing tag leaves the default in place. A
            // tag that appears twice keeps its last value, and every other tag is gathered by
            // forEachTag into unknownFields.
            override fun decode(reader: ProtoReader): DataChannelReceiveState {
                var publisher_sid: String = ""
                var last_seq: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> publisher_sid = ProtoAdapter.STRING.decode(reader)
                        2 -> last_seq = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DataChannelReceiveState(
                    publisher_sid = publisher_sid,
                    last_seq = last_seq,
                    unknownFields = unknownFields
                )
            }

            // Drops only the retained unknown bytes; both declared fields are copied unchanged.
            override fun redact(value: DataChannelReceiveState): DataChannelReceiveState = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
