/*
 * Defines an immutable proto3 message holding an encryption type, an initialization vector, a key
 * index and an encrypted byte value, along with the ADAPTER that converts it to and from wire
 * bytes. The constructor passes ADAPTER to Message, so serialization of any instance goes through
 * it. Fields equal to their defaults (NONE, empty bytes, zero) are skipped when writing and
 * restored as defaults when reading. Because of this, a field set to its default and an absent
 * field cannot be told apart. Bytes for tags this class does not know are kept in unknownFields
 * and written back out.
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
import okio.ByteString

/**
 * key_index is an unsigned 32-bit value on the wire held in a signed Int, so wire values above
 * 2147483647 read back as negative numbers.
 */
class EncryptedPacket(
    @field:WireField(
        tag = 1,
        adapter = "livekit.Encryption${'$'}Type#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "encryptionType",
        schemaIndex = 0,
    )
    val encryption_type: Encryption.Type = Encryption.Type.NONE,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val iv: ByteString = ByteString.EMPTY,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "keyIndex",
        schemaIndex = 2,
    )
    val key_index: Int = 0,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "encryptedValue",
        schemaIndex = 3,
    )
    val encrypted_value: ByteString = ByteString.EMPTY,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<EncryptedPacket, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin callers; use copy to derive modified
     * instances.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields takes part in equality, so two packets with identical known fields but
     * different leftover wire bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is EncryptedPacket) return false
        if (unknownFields != other.unknownFields) return false
        if (encryption_type != other.encryption_type) return false
        if (iv != other.iv) return false
        if (key_index != other.key_index) return false
        if (encrypted_value != other.encrypted_value) return false
        return true
    }

    /**
     * The result is cached in super.hashCode with 0 meaning not yet computed, so a hash that
     * genuinely comes out as 0 is recomputed on every call.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running value by 37 before adding the next field, so the
            // result depends on field order as well as field values.
            result = result * 37 + encryption_type.hashCode()
            result = result * 37 + iv.hashCode()
            result = result * 37 + key_index.hashCode()
            result = result * 37 + encrypted_value.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * iv and encrypted_value are printed in full through ByteString's own toString, while
     * unknownFields is left out of the text.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """encryption_type=$encryption_type"""
        result += """iv=$iv"""
        result += """key_index=$key_index"""
        result += """encrypted_value=$encrypted_value"""
        return result.joinToString(prefix = "EncryptedPacket{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this instance's value, including unknownFields, so copying a
     * decoded packet preserves its unrecognized bytes.
     */
    fun copy(
        encryption_type: Encryption.Type = this.encryption_type,
        iv: ByteString = this.iv,
        key_index: Int = this.key_index,
        encrypted_value: ByteString = this.encrypted_value,
        unknownFields: ByteString = this.unknownFields,
    ): EncryptedPacket = EncryptedPacket(encryption_type, iv, key_index, encrypted_value,
            unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<EncryptedPacket> = object : ProtoAdapter<EncryptedPacket>(
            FieldEncoding.LENGTH_DELIMITED, 
            EncryptedPacket::class, 
            "type.googleapis.com/livekit.EncryptedPacket", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // This must skip exactly the same default values that encode skips, otherwise the
            // reported size would disagree with the bytes actually written.
            override fun encodedSize(value: EncryptedPacket): Int {
                var size = value.unknownFields.size
                if (value.encryption_type != Encryption.Type.NONE) size += Encryption.Type.ADAPTER.encodedSizeWithTag(1, value.encryption_type)
                if (value.iv != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.iv)
                if (value.key_index != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(3, value.key_index)
                if (value.encrypted_value != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.encrypted_value)
                return size
            }

            // Known fields go out in ascending tag order and the preserved unknown bytes follow
            // them.
            override fun encode(writer: ProtoWriter, value: EncryptedPacket) {
                if (value.encryption_type != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 1, value.encryption_type)
                if (value.iv != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.iv)
                if (value.key_index != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.key_index)
                if (value.encrypted_value != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.encrypted_value)
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer builds output from the end backwards, so the steps run in the
            // opposite order to give the same layout as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: EncryptedPacket) {
                writer.writeBytes(value.unknownFields)
                if (value.encrypted_value != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.encrypted_value)
                if (value.key_index != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.key_index)
                if (value.iv != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.iv)
                if (value.encryption_type != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 1, value.encryption_type)
            }

            override fun decode(reader: ProtoReader): EncryptedPacket {
                var encryption_type: Encryption.Type = Encryption.Type.NONE
                var iv: ByteString = ByteString.EMPTY
                var key_index: Int = 0
                var encrypted_value: ByteString = ByteString.EMPTY
                // forEachTag reads every tag until the message ends and returns the bytes
                // collected through readUnknownField and addUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A number with no matching Encryption.Type constant leaves
                        // encryption_type at NONE and is kept as an unknown varint under tag 1, so
                        // re-encoding writes it out again.
                        1 -> try {
                            encryption_type = Encryption.Type.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // If a tag appears more than once, each read overwrites the previous one
                        // and the last value wins.
                        2 -> iv = ProtoAdapter.BYTES.decode(reader)
                        3 -> key_index = ProtoAdapter.UINT32.decode(reader)
                        4 -> encrypted_value = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return EncryptedPacket(
                    encryption_type = encryption_type,
                    iv = iv,
                    key_index = key_index,
                    encrypted_value = encrypted_value,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields is cleared; iv, key_index and encrypted_value pass through
            // unchanged.
            override fun redact(value: EncryptedPacket): EncryptedPacket = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // A fixed value keeps the serialized form's class version stable.
        private const val serialVersionUID: Long = 0L
    }
}
