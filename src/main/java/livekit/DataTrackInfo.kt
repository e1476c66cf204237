/*
 * Defines DataTrackInfo, an immutable proto3 message with a publisher handle, a sid, a name and an
 * encryption type, plus the adapter that converts it to and from protobuf bytes. Construction,
 * decoding and copy all go through the primary constructor, and unknownFields carries any tags the
 * decoder did not recognize so they survive re-encoding. Any field holding its default (0, empty
 * string or NONE) is never written. encodedSize and both encode methods must skip exactly the same
 * fields for the size and the bytes to agree.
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
import com.squareup.wire.`internal`.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * The constructor defaults equal the proto3 default values, so a message built with no arguments
 * encodes to only its unknown fields.
 */
class DataTrackInfo(
    pub_handle: Int = 0,
    sid: String = "",
    name: String = "",
    encryption: Encryption.Type = Encryption.Type.NONE,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<DataTrackInfo, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        jsonName = "pubHandle",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    /**
     * UINT32 is carried in a signed Int, so wire values of 2^31 or more read back as negative
     * numbers.
     */
    val pub_handle: Int = pub_handle

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val sid: String = sid

    @WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val name: String = name

    @WireField(
        tag = 4,
        adapter = "livekit.Encryption${'$'}Type#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    val encryption: Encryption.Type = encryption

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * This always throws, since this Kotlin message has no builder; use copy to derive changed
     * instances.
     */
    override fun newBuilder(): Nothing = throw AssertionError(
        "Builders are deprecated and only available in a javaInterop build; see " +
            "https://square.github.io/wire/wire_compiler/#kotlin",
    )

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataTrackInfo) return false
        // Unknown fields count toward equality, so two messages with equal known fields but
        // different preserved tags are not equal.
        if (unknownFields != other.unknownFields) return false
        if (pub_handle != other.pub_handle) return false
        if (sid != other.sid) return false
        if (name != other.name) return false
        if (encryption != other.encryption) return false
        return true
    }

    override fun hashCode(): Int {
        // The cached hash uses 0 to mean "not yet computed", so a message whose hash really comes
        // out as 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + pub_handle.hashCode()
            result = result * 37 + sid.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + encryption.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """pub_handle=$pub_handle"""
        // Only the two strings pass through sanitize; the integer and the enum are printed as they
        // are.
        result += """sid=${sanitize(sid)}"""
        result += """name=${sanitize(name)}"""
        result += """encryption=$encryption"""
        return result.joinToString(prefix = "DataTrackInfo{", separator = ", ", postfix = "}")
    }

    /**
     * By default the copy keeps this message's unknown fields, so unrecognized tags carry over
     * into the new instance.
     */
    fun copy(
        pub_handle: Int = this.pub_handle,
        sid: String = this.sid,
        name: String = this.name,
        encryption: Encryption.Type = this.encryption,
        unknownFields: ByteString = this.unknownFields,
    ): DataTrackInfo = DataTrackInfo(pub_handle, sid, name, encryption, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataTrackInfo> = object : ProtoAdapter<DataTrackInfo>(
            FieldEncoding.LENGTH_DELIMITED, 
            DataTrackInfo::class, 
            "type.googleapis.com/livekit.DataTrackInfo", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // The default checks here must match encode exactly. For example, pub_handle=5 with
            // every other field at its default gives the unknown-field bytes plus a 1-byte tag and
            // a 1-byte varint.
            override fun encodedSize(value: DataTrackInfo): Int {
                var size = value.unknownFields.size
                if (value.pub_handle != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.pub_handle)
                if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sid)
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
                if (value.encryption != Encryption.Type.NONE) size += Encryption.Type.ADAPTER.encodedSizeWithTag(4, value.encryption)
                return size
            }

            override fun encode(writer: ProtoWriter, value: DataTrackInfo) {
                if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sid)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 4, value.encryption)
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer fills its buffer from the end, so it writes unknown fields first
            // and then tags 4 down to 1. The resulting bytes come out in the same order as the
            // forward encode.
            override fun encode(writer: ReverseProtoWriter, value: DataTrackInfo) {
                writer.writeBytes(value.unknownFields)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 4, value.encryption)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sid)
                if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
            }

            override fun decode(reader: ProtoReader): DataTrackInfo {
                var pub_handle: Int = 0
                var sid: String = ""
                var name: String = ""
                var encryption: Encryption.Type = Encryption.Type.NONE
                // forEachTag collects every tag routed to readUnknownField or addUnknownField and
                // returns them as the message's unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pub_handle = ProtoAdapter.UINT32.decode(reader)
                        2 -> sid = ProtoAdapter.STRING.decode(reader)
                        3 -> name = ProtoAdapter.STRING.decode(reader)
                        // An enum number that Encryption.Type does not know is kept as an unknown
                        // varint field on tag 4, and encryption stays NONE. Re-encoding then
                        // writes the original number again.
                        4 -> try { encryption = Encryption.Type.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return DataTrackInfo(
                    pub_handle = pub_handle,
                    sid = sid,
                    name = name,
                    encryption = encryption,
                    unknownFields = unknownFields
                )
            }

            // Redaction only drops the unknown fields, because none of the four known fields is
            // marked for redaction.
            override fun redact(value: DataTrackInfo): DataTrackInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Zero is the serialization version number used for this message class.
        private const val serialVersionUID: Long = 0L}
}
