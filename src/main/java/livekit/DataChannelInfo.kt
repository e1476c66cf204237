/*
 * Holds a label string, a uint32 id and a SignalTarget as an immutable proto3 message, with the
 * Wire ADAPTER in the companion object handling size, encoding, decoding and redaction. Each field
 * is written only when it differs from its default of empty string, 0 or SignalTarget.PUBLISHER,
 * and decode restores those defaults for absent tags. Unrecognized tags and unrecognized
 * SignalTarget numbers are kept in unknownFields, so re-encoding reproduces them.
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
 * With no arguments this equals the result of decoding empty input, since every constructor
 * default matches the value decode starts from.
 */
class DataChannelInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val label: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val id: Int = 0,
    @field:WireField(
        tag = 3,
        adapter = "livekit.SignalTarget#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val target: SignalTarget = SignalTarget.PUBLISHER,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<DataChannelInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataChannelInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (label != other.label) return false
        if (id != other.id) return false
        if (target != other.target) return false
        return true
    }

    override fun hashCode(): Int {
        // The value is cached in Message's hashCode field after the first call, with 0 taken to
        // mean not yet computed.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + label.hashCode()
            result = result * 37 + id.hashCode()
            result = result * 37 + target.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The label goes through sanitize before it is put into the text; id and target are
        // printed unchanged.
        result += """label=${sanitize(label)}"""
        result += """id=$id"""
        result += """target=$target"""
        return result.joinToString(prefix = "DataChannelInfo{", separator = ", ", postfix = "}")
    }

    fun copy(
        label: String = this.label,
        id: Int = this.id,
        target: SignalTarget = this.target,
        unknownFields: ByteString = this.unknownFields,
    ): DataChannelInfo = DataChannelInfo(label, id, target, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataChannelInfo> = object : ProtoAdapter<DataChannelInfo>(
            FieldEncoding.LENGTH_DELIMITED, 
            DataChannelInfo::class, 
            "type.googleapis.com/livekit.DataChannelInfo", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            override fun encodedSize(value: DataChannelInfo): Int {
                // Counts the same bytes encode writes. For label "ab" with id 0 and target
                // PUBLISHER the result is 4 plus unknownFields.size: one key byte, one length byte
                // and two bytes of text.
                var size = value.unknownFields.size
                if (value.label != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.label)
                // id holds a uint32 in a signed Int, so ids above Int.MAX_VALUE appear negative;
                // for example 4294967295 reads back as -1. The != 0 test still writes them.
                if (value.id != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.id)
                if (value.target != SignalTarget.PUBLISHER) size += SignalTarget.ADAPTER.encodedSizeWithTag(3, value.target)
                return size
            }

            override fun encode(writer: ProtoWriter, value: DataChannelInfo) {
                if (value.label != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.label)
                if (value.id != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.id)
                if (value.target != SignalTarget.PUBLISHER) SignalTarget.ADAPTER.encodeWithTag(writer, 3, value.target)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: DataChannelInfo) {
                // The steps run in the reverse order of encode(ProtoWriter) because
                // ReverseProtoWriter builds the output from the end; the resulting bytes are the
                // same.
                writer.writeBytes(value.unknownFields)
                if (value.target != SignalTarget.PUBLISHER) SignalTarget.ADAPTER.encodeWithTag(writer, 3, value.target)
                if (value.id != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.id)
                if (value.label != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.label)
            }

            override fun decode(reader: ProtoReader): DataChannelInfo {
                var label: String = ""
                var id: Int = 0
                var target: SignalTarget = SignalTarget.PUBLISHER
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> label = ProtoAdapter.STRING.decode(reader)
                        2 -> id = ProtoAdapter.UINT32.decode(reader)
                        // A target number that SignalTarget does not define throws
                        // EnumConstantNotFoundException. The number is then stored as an unknown
                        // varint field under tag 3 and target stays PUBLISHER, so the value is not
                        // lost when the message is encoded again.
                        3 -> try {
                            target = SignalTarget.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DataChannelInfo(
                    label = label,
                    id = id,
                    target = target,
                    unknownFields = unknownFields
                )
            }

            // Clears only unknownFields, which also discards any unmatched target number kept by
            // decode.
            override fun redact(value: DataChannelInfo): DataChannelInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
