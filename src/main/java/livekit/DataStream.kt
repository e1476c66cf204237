/*
 * Protocol-buffer messages for a data stream, built on the Wire runtime with Okio byte strings.
 * DataStream has no fields of its own and groups the nested messages: Header opens a stream and
 * carries at most one of TextHeader or ByteHeader, Chunk carries payload bytes by index, and
 * Trailer closes a stream with a reason. Each message keeps its values in read-only properties and
 * its bytes in a companion ADAPTER. Encoding skips proto3 default values and emits unrecognized
 * bytes kept from decoding, so unknown data survives a decode and re-encode. redact keeps known
 * fields and drops those unknown bytes.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.countNonNull
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Carries only the unknown bytes captured while decoding, so two instances differ only when those
 * bytes differ.
 */
class DataStream(
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<DataStream, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin callers and always throws AssertionError when reached, so a changed
     * instance must come from copy or the constructor instead.
     */
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * With no declared fields, equality comes down to comparing the raw unknown bytes after the
     * identity and type checks.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is DataStream) return false
        if (unknownFields != other.unknownFields) return false
        return true
    }

    /**
     * Computed from unknownFields on every call rather than cached in super.hashCode as the nested
     * messages do; equal unknown bytes give equal hashes, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = unknownFields.hashCode()

    /**
     * The list is never filled, so every instance prints as "DataStream{}" and any unknown bytes
     * it holds never appear in logs.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        return result.joinToString(prefix = "DataStream{", separator = ", ", postfix = "}")
    }

    /**
     * The only way to derive a changed instance, since newBuilder always throws.
     */
    fun copy(unknownFields: ByteString = this.unknownFields): DataStream = DataStream(
        unknownFields = unknownFields,
    )

    /**
     * Names the payload of a byte stream; Header carries it in byte_header, the alternative to
     * text_header within the same one-of.
     */
    class ByteHeader(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 0,
        )
        val name: String = "",
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<ByteHeader, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        // unknownFields is compared before name, so two headers with the same name but different
        // retained unknown bytes are not equal.
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is ByteHeader) return false
            if (unknownFields != other.unknownFields) return false
            if (name != other.name) return false
            return true
        }

        // The hash is cached in super.hashCode, with zero meaning not yet computed. For an empty
        // name and no unknown bytes the result is 0*37 + "".hashCode() = 0, so that value is
        // recomputed on every call; this is still correct, just not cached.
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + name.hashCode()
                super.hashCode = result
            }
            return result
        }

        // sanitize escapes the name before printing, so separator characters in it cannot be
        // confused with the ", " and "}" framing added by joinToString.
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """name=${sanitize(name)}"""
            return result.joinToString(prefix = "ByteHeader{", separator = ", ", postfix = "}")
        }

        // Keeps the current name and unknown bytes unless they are passed in; the new instance's
        // hash is computed afresh on first use.
        fun copy(name: String = this.name, unknownFields: ByteString = this.unknownFields): ByteHeader = ByteHeader(
            name = name,
            unknownFields = unknownFields,
        )

        // ADAPTER is the single codec for this type; the Message superclass receives it through
        // the constructor, and Header uses it for its byte_header field.
        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<ByteHeader> = object : ProtoAdapter<ByteHeader>(
                FieldEncoding.LENGTH_DELIMITED,
                ByteHeader::class,
                "type.googleapis.com/livekit.DataStream.ByteHeader",
                PROTO_3,
                null,
                "livekit_models.proto",
            ) {
                // Must agree byte for byte with both encode overloads, because an enclosing
                // message writes this size as the length prefix. For name "ab" the size is 1 key
                // byte (tag 1, length-delimited) + 1 length byte + 2 content bytes = 4, plus any
                // unknown bytes.
                override fun encodedSize(`value`: ByteHeader): Int {
                    var size = value.unknownFields.size
                    if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                    return size
                }

                // Writes known fields first and then appends the retained unknown bytes, so
                // round-tripped unknown data ends up after the known field.
                override fun encode(writer: ProtoWriter, `value`: ByteHeader) {
                    if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                    writer.writeBytes(value.unknownFields)
                }

                // ReverseProtoWriter builds the output from the end backwards, so steps run in the
                // opposite order to the forward encoder; writing the unknown bytes first makes
                // them land last, giving the same layout as the forward encoder.
                override fun encode(writer: ReverseProtoWriter, `value`: ByteHeader) {
                    writer.writeBytes(value.unknownFields)
                    if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                }

                // name starts at the proto3 default, so a message without tag 1 decodes to an
                // empty name; if tag 1 repeats, the last value wins.
                override fun decode(reader: ProtoReader): ByteHeader {
                    var name: String = ""
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Any other tag, including fields this type does not declare, is
                            // preserved through readUnknownField and returned by forEachTag as
                            // unknownFields.
                            1 -> name = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return ByteHeader(
                        name = name,
                        unknownFields = unknownFields,
                    )
                }

                // Only unknown bytes are removed; the name itself is kept because it is not marked
                // as redacted.
                override fun redact(`value`: ByteHeader): ByteHeader = value.copy(
                    unknownFields = ByteString.EMPTY,
                )
            }

            // Fixed version identifier for Java serialization of this message type.
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * One slice of a stream's payload, tied to its stream by stream_id and ordered by chunk_index.
     * chunk_index is a UINT64 held in a signed Long, so wire values above Long.MAX_VALUE read back
     * as negative numbers. iv has no identity label and is nullable, so an empty iv is written
     * while a null one is not.
     */
    class Chunk(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "streamId",
            schemaIndex = 0,
        )
        val stream_id: String = "",
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "chunkIndex",
            schemaIndex = 1,
        )
        val chunk_index: Long = 0L,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 2,
        )
        val content: ByteString = ByteString.EMPTY,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 3,
        )
        val version: Int = 0,
        @Deprecated(
            message = "iv is deprecated",
        )
        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            schemaIndex = 4,
        )
        val iv: ByteString? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<Chunk, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Every declared field takes part, with content and iv compared as byte strings by value.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Chunk) return false
            if (unknownFields != other.unknownFields) return false
            if (stream_id != other.stream_id) return false
            if (chunk_index != other.chunk_index) return false
            if (content != other.content) return false
            if (version != other.version) return false
            if (iv != other.iv) return false
            return true
        }

        /**
         * Fields are folded in a fixed order with multiplier 37; a null iv contributes 0, so null
         * and absent hash alike. A computed hash of exactly 0 is not cached.
         */
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + stream_id.hashCode()
                result = result * 37 + chunk_index.hashCode()
                result = result * 37 + content.hashCode()
                result = result * 37 + version.hashCode()
                result = result * 37 + (iv?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        /**
         * stream_id is escaped with sanitize, while content and iv are printed through
         * ByteString's own toString; iv appears only when it is non-null.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """stream_id=${sanitize(stream_id)}"""
            result += """chunk_index=$chunk_index"""
            result += """content=$content"""
            result += """version=$version"""
            if (iv != null) result += """iv=$iv"""
            return result.joinToString(prefix = "Chunk{", separator = ", ", postfix = "}")
        }

        /**
         * iv defaults to the current value, so a caller must pass null explicitly to drop it.
         */
        fun copy(
            stream_id: String = this.stream_id,
            chunk_index: Long = this.chunk_index,
            content: ByteString = this.content,
            version: Int = this.version,
            iv: ByteString? = this.iv,
            unknownFields: ByteString = this.unknownFields,
        ): Chunk = Chunk(
            stream_id = stream_id,
            chunk_index = chunk_index,
            content = content,
            version = version,
            iv = iv,
            unknownFields = unknownFields,
        )

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Chunk> = object : ProtoAdapter<Chunk>(
                FieldEncoding.LENGTH_DELIMITED,
                Chunk::class,
                "type.googleapis.com/livekit.DataStream.Chunk",
                PROTO_3,
                null,
                "livekit_models.proto",
            ) {
                // Fields equal to their proto3 default add nothing. iv is added unconditionally
                // because the adapter's sized-with-tag call yields 0 for null. Example:
                // chunk_index 300 costs 1 key byte + 2 varint bytes = 3.
                override fun encodedSize(`value`: Chunk): Int {
                    var size = value.unknownFields.size
                    if (value.stream_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(1, value.stream_id)
                    if (value.chunk_index != 0L) size +=
                        ProtoAdapter.UINT64.encodedSizeWithTag(2, value.chunk_index)
                    if (value.content != ByteString.EMPTY) size +=
                        ProtoAdapter.BYTES.encodedSizeWithTag(3, value.content)
                    if (value.version != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.version)
                    size += ProtoAdapter.BYTES.encodedSizeWithTag(5, value.iv)
                    return size
                }

                // Known fields go out in ascending tag order, each skipped at its default except
                // iv, which the adapter skips only when null.
                override fun encode(writer: ProtoWriter, `value`: Chunk) {
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                    if (value.chunk_index != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.chunk_index)
                    if (value.content != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.content)
                    if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.version)
                    ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.iv)
                    writer.writeBytes(value.unknownFields)
                }

                // Same fields as the forward encoder in reverse tag order, because the reverse
                // writer prepends each write.
                override fun encode(writer: ReverseProtoWriter, `value`: Chunk) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.iv)
                    if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.version)
                    if (value.content != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.content)
                    if (value.chunk_index != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.chunk_index)
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                }

                // Locals start at the defaults the constructor uses, so missing tags decode to "",
                // 0, an empty ByteString, and a null iv.
                override fun decode(reader: ProtoReader): Chunk {
                    var stream_id: String = ""
                    var chunk_index: Long = 0L
                    var content: ByteString = ByteString.EMPTY
                    var version: Int = 0
                    var iv: ByteString? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> stream_id = ProtoAdapter.STRING.decode(reader)
                            2 -> chunk_index = ProtoAdapter.UINT64.decode(reader)
                            3 -> content = ProtoAdapter.BYTES.decode(reader)
                            4 -> version = ProtoAdapter.INT32.decode(reader)
                            // Once tag 5 appears, iv becomes non-null even when its bytes are
                            // empty, which keeps a sent empty iv distinct from an absent one.
                            5 -> iv = ProtoAdapter.BYTES.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return Chunk(
                        stream_id = stream_id,
                        chunk_index = chunk_index,
                        content = content,
                        version = version,
                        iv = iv,
                        unknownFields = unknownFields,
                    )
                }

                // Payload bytes in content and iv are kept; redaction only removes unknown bytes.
                override fun redact(`value`: Chunk): Chunk = value.copy(
                    unknownFields = ByteString.EMPTY,
                )
            }

            // Fixed version identifier for Java serialization of this message type.
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * Opens a stream, carrying its id, timestamp, topic, MIME type, optional total length,
     * encryption type, string attributes and at most one content-specific header. total_length is
     * nullable without an identity label, so a non-null zero is still written. encryption_type is
     * omitted when it is NONE.
     */
    class Header(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "streamId",
            schemaIndex = 0,
        )
        val stream_id: String = "",
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 1,
        )
        val timestamp: Long = 0L,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 2,
        )
        val topic: String = "",
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "mimeType",
            schemaIndex = 3,
        )
        val mime_type: String = "",
        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            jsonName = "totalLength",
            schemaIndex = 4,
        )
        val total_length: Long? = null,
        @Deprecated(
            message = "encryption_type is deprecated",
        )
        @field:WireField(
            tag = 7,
            adapter = "livekit.Encryption${'$'}Type#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "encryptionType",
            schemaIndex = 5,
        )
        val encryption_type: Encryption.Type = Encryption.Type.NONE,
        attributes: Map<String, String> = emptyMap(),
        @field:WireField(
            tag = 9,
            adapter = "livekit.DataStream${'$'}TextHeader#ADAPTER",
            oneofName = "content_header",
            jsonName = "textHeader",
            schemaIndex = 7,
        )
        val text_header: TextHeader? = null,
        @field:WireField(
            tag = 10,
            adapter = "livekit.DataStream${'$'}ByteHeader#ADAPTER",
            oneofName = "content_header",
            jsonName = "byteHeader",
            schemaIndex = 8,
        )
        val byte_header: ByteHeader? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<Header, Nothing>(ADAPTER, unknownFields) {
        // Map field with tag 8; the constructor argument of the same name is copied into it below.
        @field:WireField(
            tag = 8,
            keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 6,
        )
        // Holds a read-only copy of the caller's map, so changing the caller's map after
        // construction does not alter this header or its cached hash.
        val attributes: Map<String, String> = immutableCopyOf("attributes", attributes)

        // Enforces the content_header one-of on every construction path, including copy and
        // decode. Passing both text_header and byte_header throws IllegalArgumentException with
        // this message.
        init {
            require(countNonNull(text_header, byte_header) <= 1) {
                "At most one of text_header, byte_header may be non-null"
            }
        }

        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        // Compares all fields, including the attribute map by entries and each nested header by
        // its own equals.
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Header) return false
            if (unknownFields != other.unknownFields) return false
            if (stream_id != other.stream_id) return false
            if (timestamp != other.timestamp) return false
            if (topic != other.topic) return false
            if (mime_type != other.mime_type) return false
            if (total_length != other.total_length) return false
            if (encryption_type != other.encryption_type) return false
            if (attributes != other.attributes) return false
            if (text_header != other.text_header) return false
            if (byte_header != other.byte_header) return false
            return true
        }

        // Nullable fields add 0 when absent; attributes add the map's entry-based hash, so
        // insertion order does not matter.
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + stream_id.hashCode()
                result = result * 37 + timestamp.hashCode()
                result = result * 37 + topic.hashCode()
                result = result * 37 + mime_type.hashCode()
                result = result * 37 + (total_length?.hashCode() ?: 0)
                result = result * 37 + encryption_type.hashCode()
                result = result * 37 + attributes.hashCode()
                result = result * 37 + (text_header?.hashCode() ?: 0)
                result = result * 37 + (byte_header?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        // total_length and the nested headers print only when non-null and attributes only when
        // non-empty. The string fields go through sanitize, while the attribute map prints through
        // its own toString.
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """stream_id=${sanitize(stream_id)}"""
            result += """timestamp=$timestamp"""
            result += """topic=${sanitize(topic)}"""
            result += """mime_type=${sanitize(mime_type)}"""
            if (total_length != null) result += """total_length=$total_length"""
            result += """encryption_type=$encryption_type"""
            if (attributes.isNotEmpty()) result += """attributes=$attributes"""
            if (text_header != null) result += """text_header=$text_header"""
            if (byte_header != null) result += """byte_header=$byte_header"""
            return result.joinToString(prefix = "Header{", separator = ", ", postfix = "}")
        }

        // Because of the one-of check, switching from a text header to a byte header needs
        // text_header = null passed in the same call; otherwise construction throws.
        fun copy(
            stream_id: String = this.stream_id,
            timestamp: Long = this.timestamp,
            topic: String = this.topic,
            mime_type: String = this.mime_type,
            total_length: Long? = this.total_length,
            encryption_type: Encryption.Type = this.encryption_type,
            attributes: Map<String, String> = this.attributes,
            text_header: TextHeader? = this.text_header,
            byte_header: ByteHeader? = this.byte_header,
            unknownFields: ByteString = this.unknownFields,
        ): Header = Header(
            stream_id = stream_id,
            timestamp = timestamp,
            topic = topic,
            mime_type = mime_type,
            total_length = total_length,
            encryption_type = encryption_type,
            attributes = attributes,
            text_header = text_header,
            byte_header = byte_header,
            unknownFields = unknownFields,
        )

        // Codec for Header; it delegates the nested headers to TextHeader.ADAPTER and
        // ByteHeader.ADAPTER.
        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Header> = object : ProtoAdapter<Header>(
                FieldEncoding.LENGTH_DELIMITED,
                Header::class,
                "type.googleapis.com/livekit.DataStream.Header",
                PROTO_3,
                null,
                "livekit_models.proto",
            ) {
                // Built on first use and then reused by size, encode and decode; each map entry
                // travels as its own tag-8 record holding a key and a value.
                private val attributesAdapter: ProtoAdapter<Map<String, String>> by lazy {
                    ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)
                }

                // Lines without a default check add 0 when the value is null or the map is empty.
                // No case exists for tag 6, so such data is counted only through unknownFields.
                override fun encodedSize(`value`: Header): Int {
                    var size = value.unknownFields.size
                    if (value.stream_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(1, value.stream_id)
                    if (value.timestamp != 0L) size +=
                        ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp)
                    if (value.topic != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.topic)
                    if (value.mime_type != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.mime_type)
                    size += ProtoAdapter.UINT64.encodedSizeWithTag(5, value.total_length)
                    if (value.encryption_type != Encryption.Type.NONE) size +=
                        Encryption.Type.ADAPTER.encodedSizeWithTag(7, value.encryption_type)
                    size += attributesAdapter.encodedSizeWithTag(8, value.attributes)
                    size += TextHeader.ADAPTER.encodedSizeWithTag(9, value.text_header)
                    size += ByteHeader.ADAPTER.encodedSizeWithTag(10, value.byte_header)
                    return size
                }

                // Fields are written in ascending tag order; at most one of tags 9 and 10 produces
                // output, because the init check allows only one non-null header.
                override fun encode(writer: ProtoWriter, `value`: Header) {
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                    if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
                    if (value.topic != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.topic)
                    if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.mime_type)
                    ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.total_length)
                    if (value.encryption_type != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 7,
                            value.encryption_type)
                    attributesAdapter.encodeWithTag(writer, 8, value.attributes)
                    TextHeader.ADAPTER.encodeWithTag(writer, 9, value.text_header)
                    ByteHeader.ADAPTER.encodeWithTag(writer, 10, value.byte_header)
                    writer.writeBytes(value.unknownFields)
                }

                // Mirror of the forward encoder: unknown bytes first, then tags from 10 down to 1,
                // because each reverse write is prepended.
                override fun encode(writer: ReverseProtoWriter, `value`: Header) {
                    writer.writeBytes(value.unknownFields)
                    ByteHeader.ADAPTER.encodeWithTag(writer, 10, value.byte_header)
                    TextHeader.ADAPTER.encodeWithTag(writer, 9, value.text_header)
                    attributesAdapter.encodeWithTag(writer, 8, value.attributes)
                    if (value.encryption_type != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 7,
                            value.encryption_type)
                    ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.total_length)
                    if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.mime_type)
                    if (value.topic != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.topic)
                    if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                }

                // Locals start at the constructor defaults; attributes is mutable here only while
                // entries are collected, and the constructor then copies it into a read-only map.
                override fun decode(reader: ProtoReader): Header {
                    var stream_id: String = ""
                    var timestamp: Long = 0L
                    var topic: String = ""
                    var mime_type: String = ""
                    var total_length: Long? = null
                    var encryption_type: Encryption.Type = Encryption.Type.NONE
                    val attributes = mutableMapOf<String, String>()
                    var text_header: TextHeader? = null
                    var byte_header: ByteHeader? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> stream_id = ProtoAdapter.STRING.decode(reader)
                            2 -> timestamp = ProtoAdapter.INT64.decode(reader)
                            3 -> topic = ProtoAdapter.STRING.decode(reader)
                            4 -> mime_type = ProtoAdapter.STRING.decode(reader)
                            5 -> total_length = ProtoAdapter.UINT64.decode(reader)
                            // An enum number that Encryption.Type.ADAPTER cannot map raises
                            // EnumConstantNotFoundException. The number is then kept as an unknown
                            // varint under tag 7, so encryption_type stays NONE while the number
                            // is re-emitted on encode.
                            7 -> try {
                                encryption_type = Encryption.Type.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                reader.addUnknownField(tag, FieldEncoding.VARINT,
                                    e.value.toLong())
                            }
                            // Each tag-8 record decodes to a single-entry map, so entries
                            // accumulate one by one; a repeated key keeps the value that arrived
                            // last.
                            8 -> attributes.putAll(attributesAdapter.decode(reader))
                            9 -> text_header = TextHeader.ADAPTER.decode(reader)
                            10 -> byte_header = ByteHeader.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // If the input carried both tag 9 and tag 10, this construction fails the
                    // one-of check and decoding throws instead of returning a Header.
                    return Header(
                        stream_id = stream_id,
                        timestamp = timestamp,
                        topic = topic,
                        mime_type = mime_type,
                        total_length = total_length,
                        encryption_type = encryption_type,
                        attributes = attributes,
                        text_header = text_header,
                        byte_header = byte_header,
                        unknownFields = unknownFields,
                    )
                }

                // Also redacts whichever nested header is present, so their unknown bytes are
                // removed as well; a null header stays null through the safe call.
                override fun redact(`value`: Header): Header = value.copy(
                    text_header = value.text_header?.let(TextHeader.ADAPTER::redact),
                    byte_header = value.byte_header?.let(ByteHeader.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY,
                )
            }

            // Fixed version identifier for Java serialization of this message type.
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * Kind of text operation named in TextHeader; each constant carries its wire number, and
     * CREATE at 0 is the proto3 default that TextHeader omits from the wire.
     */
    enum class OperationType(
        override val `value`: Int,
    ) : WireEnum {
        CREATE(0),
        UPDATE(1),
        DELETE(2),
        REACTION(3),
        ;

        /**
         * CREATE is handed to EnumAdapter as the identity value that proto3 treats as unset.
         */
        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<OperationType> = object : EnumAdapter<OperationType>(
                OperationType::class,
                PROTO_3,
                CREATE,
            ) {
                // Delegates to fromValue; a null result makes the adapter's decode throw
                // EnumConstantNotFoundException, which TextHeader's decoder catches.
                override fun fromValue(`value`: Int): OperationType? = OperationType.fromValue(value)
            }

            @JvmStatic
            fun fromValue(`value`: Int): OperationType? = when (value) {
                0 -> CREATE
                1 -> UPDATE
                2 -> DELETE
                3 -> REACTION
                else -> null
            }
        }
    }

    /**
     * Describes a text stream: the operation, a version, the stream it replies to, the ids of
     * attached streams and a generated flag. Every scalar is omitted from the wire at its default;
     * generated is written only when true.
     */
    class TextHeader(
        @field:WireField(
            tag = 1,
            adapter = "livekit.DataStream${'$'}OperationType#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "operationType",
            schemaIndex = 0,
        )
        val operation_type: OperationType = OperationType.CREATE,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 1,
        )
        val version: Int = 0,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "replyToStreamId",
            schemaIndex = 2,
        )
        val reply_to_stream_id: String = "",
        attached_stream_ids: List<String> = emptyList(),
        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 4,
        )
        val generated: Boolean = false,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<TextHeader, Nothing>(ADAPTER, unknownFields) {
        /**
         * Repeated string field with tag 4; the constructor argument of the same name is copied
         * into it below.
         */
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "attachedStreamIds",
            schemaIndex = 3,
        )
        /**
         * Holds a read-only copy that keeps the caller's order, so later changes to the caller's
         * list do not reach this header.
         */
        val attached_stream_ids: List<String> = immutableCopyOf("attached_stream_ids", attached_stream_ids)

        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Lists compare element by element in order, so the same ids in another order make two
         * headers unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is TextHeader) return false
            if (unknownFields != other.unknownFields) return false
            if (operation_type != other.operation_type) return false
            if (version != other.version) return false
            if (reply_to_stream_id != other.reply_to_stream_id) return false
            if (attached_stream_ids != other.attached_stream_ids) return false
            if (generated != other.generated) return false
            return true
        }

        /**
         * The list hash depends on element order, consistent with equals; a computed total of 0 is
         * not cached.
         */
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + operation_type.hashCode()
                result = result * 37 + version.hashCode()
                result = result * 37 + reply_to_stream_id.hashCode()
                result = result * 37 + attached_stream_ids.hashCode()
                result = result * 37 + generated.hashCode()
                super.hashCode = result
            }
            return result
        }

        /**
         * The attached ids print only when the list is non-empty, and every element goes through
         * sanitize.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """operation_type=$operation_type"""
            result += """version=$version"""
            result += """reply_to_stream_id=${sanitize(reply_to_stream_id)}"""
            if (attached_stream_ids.isNotEmpty()) result += """attached_stream_ids=${sanitize(attached_stream_ids)}"""
            result += """generated=$generated"""
            return result.joinToString(prefix = "TextHeader{", separator = ", ", postfix = "}")
        }

        /**
         * Passing an empty list clears the attached ids; the new list is copied again by the
         * constructor.
         */
        fun copy(
            operation_type: OperationType = this.operation_type,
            version: Int = this.version,
            reply_to_stream_id: String = this.reply_to_stream_id,
            attached_stream_ids: List<String> = this.attached_stream_ids,
            generated: Boolean = this.generated,
            unknownFields: ByteString = this.unknownFields,
        ): TextHeader = TextHeader(
            operation_type = operation_type,
            version = version,
            reply_to_stream_id = reply_to_stream_id,
            attached_stream_ids = attached_stream_ids,
            generated = generated,
            unknownFields = unknownFields,
        )

        /**
         * Codec for TextHeader; Header calls it for tag 9.
         */
        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<TextHeader> = object : ProtoAdapter<TextHeader>(
                FieldEncoding.LENGTH_DELIMITED,
                TextHeader::class,
                "type.googleapis.com/livekit.DataStream.TextHeader",
                PROTO_3,
                null,
                "livekit_models.proto",
            ) {
                // Each attached id is its own tagged record, since strings cannot be packed.
                // Example: ["a", "bc"] costs (1+1+1) + (1+1+2) = 7 bytes, and an empty list costs
                // 0.
                override fun encodedSize(`value`: TextHeader): Int {
                    var size = value.unknownFields.size
                    if (value.operation_type != OperationType.CREATE) size +=
                        OperationType.ADAPTER.encodedSizeWithTag(1, value.operation_type)
                    if (value.version != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.version)
                    if (value.reply_to_stream_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.reply_to_stream_id)
                    size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.attached_stream_ids)
                    if (value.generated) size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.generated)
                    return size
                }

                // Ascending tag order; the repeated adapter writes nothing for an empty list, and
                // generated is skipped when false.
                override fun encode(writer: ProtoWriter, `value`: TextHeader) {
                    if (value.operation_type != OperationType.CREATE) OperationType.ADAPTER.encodeWithTag(writer, 1,
                            value.operation_type)
                    if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                    if (value.reply_to_stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
                            value.reply_to_stream_id)
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.attached_stream_ids)
                    if (value.generated) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.generated)
                    writer.writeBytes(value.unknownFields)
                }

                // Reverse of the forward encoder so that the prepended output ends up in the same
                // tag order.
                override fun encode(writer: ReverseProtoWriter, `value`: TextHeader) {
                    writer.writeBytes(value.unknownFields)
                    if (value.generated) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.generated)
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.attached_stream_ids)
                    if (value.reply_to_stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
                            value.reply_to_stream_id)
                    if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                    if (value.operation_type != OperationType.CREATE) OperationType.ADAPTER.encodeWithTag(writer, 1,
                            value.operation_type)
                }

                // Locals mirror the constructor defaults; attached ids are gathered into a mutable
                // list that the constructor then copies.
                override fun decode(reader: ProtoReader): TextHeader {
                    var operation_type: OperationType = OperationType.CREATE
                    var version: Int = 0
                    var reply_to_stream_id: String = ""
                    val attached_stream_ids = mutableListOf<String>()
                    var generated: Boolean = false
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // An operation number outside 0 to 3 is kept as an unknown varint
                            // under tag 1 and operation_type stays CREATE, so the number is still
                            // written back on encode.
                            1 -> try {
                                operation_type = OperationType.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                reader.addUnknownField(tag, FieldEncoding.VARINT,
                                    e.value.toLong())
                            }
                            2 -> version = ProtoAdapter.INT32.decode(reader)
                            3 -> reply_to_stream_id = ProtoAdapter.STRING.decode(reader)
                            // Each tag-4 record appends one id, which keeps the wire order.
                            4 -> attached_stream_ids.add(ProtoAdapter.STRING.decode(reader))
                            5 -> generated = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return TextHeader(
                        operation_type = operation_type,
                        version = version,
                        reply_to_stream_id = reply_to_stream_id,
                        attached_stream_ids = attached_stream_ids,
                        generated = generated,
                        unknownFields = unknownFields,
                    )
                }

                // Only unknown bytes are dropped; the reply and attached stream ids are kept.
                override fun redact(`value`: TextHeader): TextHeader = value.copy(
                    unknownFields = ByteString.EMPTY,
                )
            }

            // Fixed version identifier for Java serialization of this message type.
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * Closes a stream, carrying its id, a free-form reason and string attributes; empty strings
     * are not written.
     */
    class Trailer(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "streamId",
            schemaIndex = 0,
        )
        val stream_id: String = "",
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 1,
        )
        val reason: String = "",
        attributes: Map<String, String> = emptyMap(),
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<Trailer, Nothing>(ADAPTER, unknownFields) {
        /**
         * Map field with tag 3; the constructor argument of the same name is copied into it below.
         */
        @field:WireField(
            tag = 3,
            keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 2,
        )
        /**
         * Read-only copy of the caller's map, decoupling this trailer from later changes to the
         * caller's map.
         */
        val attributes: Map<String, String> = immutableCopyOf("attributes", attributes)

        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * unknownFields, then id, reason and attribute entries must all match.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Trailer) return false
            if (unknownFields != other.unknownFields) return false
            if (stream_id != other.stream_id) return false
            if (reason != other.reason) return false
            if (attributes != other.attributes) return false
            return true
        }

        /**
         * Fields are folded with multiplier 37 in declaration order; the map hash ignores entry
         * order.
         */
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + stream_id.hashCode()
                result = result * 37 + reason.hashCode()
                result = result * 37 + attributes.hashCode()
                super.hashCode = result
            }
            return result
        }

        /**
         * stream_id and reason are escaped with sanitize; attributes print only when non-empty and
         * without escaping.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """stream_id=${sanitize(stream_id)}"""
            result += """reason=${sanitize(reason)}"""
            if (attributes.isNotEmpty()) result += """attributes=$attributes"""
            return result.joinToString(prefix = "Trailer{", separator = ", ", postfix = "}")
        }

        /**
         * Passing an empty map clears the attributes; any new map is copied again by the
         * constructor.
         */
        fun copy(
            stream_id: String = this.stream_id,
            reason: String = this.reason,
            attributes: Map<String, String> = this.attributes,
            unknownFields: ByteString = this.unknownFields,
        ): Trailer = Trailer(
            stream_id = stream_id,
            reason = reason,
            attributes = attributes,
            unknownFields = unknownFields,
        )

        /**
         * Codec for Trailer, with its own map adapter separate from Header's.
         */
        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Trailer> = object : ProtoAdapter<Trailer>(
                FieldEncoding.LENGTH_DELIMITED,
                Trailer::class,
                "type.googleapis.com/livekit.DataStream.Trailer",
                PROTO_3,
                null,
                "livekit_models.proto",
            ) {
                // Created lazily on first use and reused afterwards; entries are encoded as
                // key/value records under tag 3.
                private val attributesAdapter: ProtoAdapter<Map<String, String>> by lazy {
                    ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)
                }

                // An empty attribute map adds 0 because the map adapter sizes only the entries
                // present.
                override fun encodedSize(`value`: Trailer): Int {
                    var size = value.unknownFields.size
                    if (value.stream_id != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(1, value.stream_id)
                    if (value.reason != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.reason)
                    size += attributesAdapter.encodedSizeWithTag(3, value.attributes)
                    return size
                }

                // Tags 1 to 3 in ascending order, then the retained unknown bytes.
                override fun encode(writer: ProtoWriter, `value`: Trailer) {
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                    if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
                    attributesAdapter.encodeWithTag(writer, 3, value.attributes)
                    writer.writeBytes(value.unknownFields)
                }

                // Mirror of the forward encoder, because each reverse write is prepended.
                override fun encode(writer: ReverseProtoWriter, `value`: Trailer) {
                    writer.writeBytes(value.unknownFields)
                    attributesAdapter.encodeWithTag(writer, 3, value.attributes)
                    if (value.reason != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.reason)
                    if (value.stream_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.stream_id)
                }

                // Missing tags leave "" and an empty map; each tag-3 record adds one entry, and a
                // repeated key keeps the value that arrived last.
                override fun decode(reader: ProtoReader): Trailer {
                    var stream_id: String = ""
                    var reason: String = ""
                    val attributes = mutableMapOf<String, String>()
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> stream_id = ProtoAdapter.STRING.decode(reader)
                            2 -> reason = ProtoAdapter.STRING.decode(reader)
                            3 -> attributes.putAll(attributesAdapter.decode(reader))
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return Trailer(
                        stream_id = stream_id,
                        reason = reason,
                        attributes = attributes,
                        unknownFields = unknownFields,
                    )
                }

                // Only unknown bytes are removed; reason and attributes are kept.
                override fun redact(`value`: Trailer): Trailer = value.copy(
                    unknownFields = ByteString.EMPTY,
                )
            }

            // Fixed version identifier for Java serialization of this message type.
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * Codec for the outer message, which has no declared fields.
     */
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataStream> = object : ProtoAdapter<DataStream>(
            FieldEncoding.LENGTH_DELIMITED,
            DataStream::class,
            "type.googleapis.com/livekit.DataStream",
            PROTO_3,
            null,
            "livekit_models.proto",
        ) {
            // The size is just the retained unknown bytes, since no known fields exist.
            override fun encodedSize(`value`: DataStream): Int = value.unknownFields.size

            // Writes back the unknown bytes unchanged; this is the only output.
            override fun encode(writer: ProtoWriter, `value`: DataStream) {
                writer.writeBytes(value.unknownFields)
            }

            // A single write, so the reverse order gives the same result as the forward encoder.
            override fun encode(writer: ReverseProtoWriter, `value`: DataStream) {
                writer.writeBytes(value.unknownFields)
            }

            // Every tag, including any of the nested messages' tags that appear at this level,
            // goes through readUnknownField and is kept only as raw bytes.
            override fun decode(reader: ProtoReader): DataStream {
                val unknownFields = reader.forEachTag(reader::readUnknownField)
                return DataStream(
                    unknownFields = unknownFields,
                )
            }

            // Clearing the unknown bytes leaves nothing, so the result always equals DataStream().
            override fun redact(`value`: DataStream): DataStream = value.copy(
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Fixed version identifier for Java serialization of this message type.
         */
        private const val serialVersionUID: Long = 0L
    }
}
