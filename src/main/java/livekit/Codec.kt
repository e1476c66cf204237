/*
 * Holds an immutable protobuf message of two strings, mime and fmtp_line, each defaulting to
 * empty, plus unread wire bytes kept in unknownFields. The companion ADAPTER sizes, encodes and
 * decodes it, leaving out any empty string, so an empty value and a missing tag read back the
 * same. equals, hashCode, toString, copy and redact all follow these two fields.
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
import okio.ByteString

class Codec(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 0,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val mime: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "fmtpLine",
        schemaIndex = 1,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val fmtp_line: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Codec, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin; use copy to get a changed instance.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Preserved unknown bytes take part in equality as well as the two strings.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Codec) return false
        if (unknownFields != other.unknownFields) return false
        if (mime != other.mime) return false
        if (fmtp_line != other.fmtp_line) return false
        return true
    }

    /**
     * Cached in the inherited hashCode field, where 0 means not yet computed; the value is (u*37 +
     * hash(mime))*37 + hash(fmtp_line).
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + mime.hashCode()
            result = result * 37 + fmtp_line.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Each string goes through sanitize before printing, and both are printed even when empty.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """mime=${sanitize(mime)}"""
        result += """fmtp_line=${sanitize(fmtp_line)}"""
        return result.joinToString(prefix = "Codec{", separator = ", ", postfix = "}")
    }

    fun copy(
        mime: String = this.mime,
        fmtp_line: String = this.fmtp_line,
        unknownFields: ByteString = this.unknownFields,
    ): Codec = Codec(mime, fmtp_line, unknownFields)

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<Codec> = object : ProtoAdapter<Codec>(
            FieldEncoding.LENGTH_DELIMITED, 
            Codec::class, 
            "type.googleapis.com/livekit.Codec", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // An empty string adds nothing here, matching encode. For example, Codec("", "x")
            // counts only tag 2 plus any unknown bytes.
            override fun encodedSize(value: Codec): Int {
                var size = value.unknownFields.size
                if (value.mime != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.mime)
                if (value.fmtp_line != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.fmtp_line)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Codec) {
                if (value.mime != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mime)
                if (value.fmtp_line != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.fmtp_line)
                writer.writeBytes(value.unknownFields)
            }

            // Writes in reverse order because the writer fills from the end, giving the same
            // layout as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: Codec) {
                writer.writeBytes(value.unknownFields)
                if (value.fmtp_line != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.fmtp_line)
                if (value.mime != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mime)
            }

            // Both strings start empty, and a repeated tag overwrites the earlier read, so the
            // last occurrence wins.
            override fun decode(reader: ProtoReader): Codec {
                var mime: String = ""
                var fmtp_line: String = ""
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> mime = ProtoAdapter.STRING.decode(reader)
                        2 -> fmtp_line = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Codec(
                    mime = mime,
                    fmtp_line = fmtp_line,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields is cleared; mime and fmtp_line pass through unchanged.
            override fun redact(value: Codec): Codec = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the Java serialization version of this class to 0.
        private const val serialVersionUID: Long = 0L
    }
}
