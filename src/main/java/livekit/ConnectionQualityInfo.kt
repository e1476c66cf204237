/*
 * Holds one participant's connection quality report, made of an id, a quality level and a numeric
 * score, and converts it to and from protobuf bytes. The companion adapter sizes, writes and reads
 * the three fields, and it skips any field that holds its default, so a default field costs zero
 * bytes. Bytes with unrecognised tags are carried in unknownFields and written back on encode, so
 * passing a message through does not lose them. equals, hashCode and copy all include
 * unknownFields, so two reports with equal fields but different unknown bytes are unequal.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import java.lang.AssertionError
import kotlin.DeprecationLevel
import livekit.ConnectionQuality.POOR
import okio.ByteString

/**
 * The defaults are the proto3 identity values (an empty string, POOR and 0.0f), and they are
 * exactly the values the adapter leaves out when encoding.
 */
class ConnectionQualityInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantSid",
        schemaIndex = 0,
    )
    val participant_sid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "livekit.ConnectionQuality#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val quality: ConnectionQuality = POOR,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val score: Float = 0.0f,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectionQualityInfo, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin callers, and calling it from anywhere else always throws, so use copy to
     * derive a changed instance.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConnectionQualityInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (participant_sid != other.participant_sid) return false
        if (quality != other.quality) return false
        if (score != other.score) return false
        return true
    }

    public override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed,
        // which is sound because every field is a val.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + participant_sid.hashCode()
            result = result * 37 + quality.hashCode()
            result = result * 37 + score.hashCode()
            hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        // All three fields are printed even at their defaults, e.g.
        // ConnectionQualityInfo{participant_sid=PA_1, quality=GOOD, score=4.5}.
        val result = mutableListOf<String>()
        result += """participant_sid=${sanitize(participant_sid)}"""
        result += """quality=$quality"""
        result += """score=$score"""
        return result.joinToString(prefix = "ConnectionQualityInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this instance's value, including unknownFields.
     */
    public fun copy(
        participant_sid: String = this.participant_sid,
        quality: ConnectionQuality = this.quality,
        score: Float = this.score,
        unknownFields: ByteString = this.unknownFields,
    ): ConnectionQualityInfo = ConnectionQualityInfo(
        participant_sid = participant_sid,
        quality = quality,
        score = score,
        unknownFields = unknownFields
    )

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ConnectionQualityInfo> = object : ProtoAdapter<ConnectionQualityInfo>(
            FieldEncoding.LENGTH_DELIMITED, 
            ConnectionQualityInfo::class, 
            "type.googleapis.com/livekit.ConnectionQualityInfo", 
            PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // This must count exactly the fields the two encode methods write, or the length
            // prefix of an enclosing message will not match the bytes emitted. For example,
            // participant_sid "abc" takes 1+1+3=5 bytes, GOOD takes 1+1=2 and score 1.5f takes
            // 1+4=5, so the total is 12 plus any unknown bytes.
            public override fun encodedSize(`value`: ConnectionQualityInfo): Int {
                var size = value.unknownFields.size
                if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.participant_sid)
                if (value.quality != POOR) size += ConnectionQuality.ADAPTER.encodedSizeWithTag(2, value.quality)
                // Boxed comparison, so -0.0 is still written
                if (!value.score.equals(0.0f)) size += ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.score)
                return size
            }

            // Writes the known fields in ascending tag order and appends the preserved unknown
            // bytes last.
            public override fun encode(writer: ProtoWriter, `value`: ConnectionQualityInfo) {
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_sid)
                if (value.quality != POOR) ConnectionQuality.ADAPTER.encodeWithTag(writer, 2, value.quality)
                if (!value.score.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.score)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in the reverse
            // order of the forward encode to yield the same byte sequence.
            public override fun encode(writer: ReverseProtoWriter, `value`: ConnectionQualityInfo) {
                writer.writeBytes(value.unknownFields)
                if (!value.score.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.score)
                if (value.quality != POOR) ConnectionQuality.ADAPTER.encodeWithTag(writer, 2, value.quality)
                if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.participant_sid)
            }

            // Each local starts at its default, so a field missing from the input keeps its
            // identity value. If a tag repeats, the last value read wins.
            public override fun decode(reader: ProtoReader): ConnectionQualityInfo {
                var participant_sid: String = ""
                var quality: ConnectionQuality = POOR
                var score: Float = 0.0f
                val unknownFields = reader.forEachTag { tag ->
                when (tag) {
                    1 -> participant_sid = ProtoAdapter.STRING.decode(reader)
                    // An enum number this code does not know, e.g. 7, makes the adapter throw.
                    // That number is then stored as a varint unknown field under tag 2, so it
                    // survives re-encoding while quality stays POOR.
                    2 -> try {
                        quality = ConnectionQuality.ADAPTER.decode(reader)
                    } catch (e: EnumConstantNotFoundException) {
                        reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                    }
                    3 -> score = ProtoAdapter.FLOAT.decode(reader)
                    else -> reader.readUnknownField(tag)
                }
                }
                return ConnectionQualityInfo(
                    participant_sid = participant_sid,
                    quality = quality,
                    score = score,
                    unknownFields = unknownFields
                )
            }

            // Drops only the unknown bytes, and no field is marked for redaction, so all three
            // values come through unchanged.
            public override fun redact(`value`: ConnectionQualityInfo): ConnectionQualityInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
