/*
 * Models a request to publish a data track, carrying a handle, a name and an encryption scheme,
 * and converts it to and from the protobuf wire format through the companion ADAPTER. The sizing
 * and encoding paths leave out any field that still holds its default value (0, empty string,
 * NONE). Decoding keeps tags it does not recognize, and enum numbers it cannot map, in
 * unknownFields so they are written back out on re-encode. equals, hashCode and copy all include
 * unknownFields, so two requests with the same visible fields but different unknown bytes are not
 * equal.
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
import kotlin.DeprecationLevel
import kotlin.collections.joinToString
import okio.ByteString

/**
 * Request to publish a data track.
 */
class PublishDataTrackRequest(
  /**
   * Track handle, the identifier for the locally-published data track.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "pubHandle",
    schemaIndex = 0,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val pub_handle: Int = 0,
  /**
   * Track name, a text description of the data track.
   */
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 1,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val name: String = "",
  /**
   * Encryption scheme for the track
   */
  @field:WireField(
    tag = 3,
    adapter = "livekit.Encryption${'$'}Type#ADAPTER",
    schemaIndex = 2,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val encryption: Encryption.Type = Encryption.Type.NONE,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<PublishDataTrackRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; build modified instances with copy instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PublishDataTrackRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (pub_handle != other.pub_handle) return false
    if (name != other.name) return false
    if (encryption != other.encryption) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, where 0 means "not yet computed"; a
    // message whose hash really is 0 is therefore recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field is folded in with a multiplier of 37, starting from the hash of unknownFields.
      result = result * 37 + pub_handle.hashCode()
      result = result * 37 + name.hashCode()
      result = result * 37 + encryption.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "pub_handle=$pub_handle"
    result += "name=${sanitize(name)}"
    result += "encryption=$encryption"
    return result.joinToString(prefix = "PublishDataTrackRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    pub_handle: Int = this.pub_handle,
    name: String = this.name,
    encryption: Encryption.Type = this.encryption,
    unknownFields: ByteString = this.unknownFields,
  ): PublishDataTrackRequest = PublishDataTrackRequest(pub_handle, name, encryption, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PublishDataTrackRequest> = object : ProtoAdapter<PublishDataTrackRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      PublishDataTrackRequest::class, 
      "type.googleapis.com/livekit.PublishDataTrackRequest", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Must skip exactly the same default-valued fields as encode, or the length prefix written
      // by an enclosing message will not match the bytes. Example: pub_handle = 5 with the other
      // fields at their defaults gives unknownFields.size + 1 tag byte + 1 varint byte = 2 when
      // there are no unknown bytes.
      override fun encodedSize(value: PublishDataTrackRequest): Int {
        var size = value.unknownFields.size
        if (value.pub_handle != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.pub_handle)
        if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        if (value.encryption != Encryption.Type.NONE) size += Encryption.Type.ADAPTER.encodedSizeWithTag(3, value.encryption)
        return size
      }

      // Writes tags in ascending order (1, 2, 3) and then appends any preserved unknown bytes.
      override fun encode(writer: ProtoWriter, value: PublishDataTrackRequest) {
        if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 3, value.encryption)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end toward the front, so writing
      // unknownFields first and then tags 3, 2, 1 yields the same byte order as the forward
      // encode.
      override fun encode(writer: ReverseProtoWriter, value: PublishDataTrackRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 3, value.encryption)
        if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        if (value.pub_handle != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.pub_handle)
      }

      override fun decode(reader: ProtoReader): PublishDataTrackRequest {
        // Locals start at the field defaults, so a field missing from the input decodes to its
        // default; if a tag repeats, the later value overwrites the earlier one.
        var pub_handle: Int = 0
        var name: String = ""
        var encryption: Encryption.Type = Encryption.Type.NONE
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pub_handle = ProtoAdapter.UINT32.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            // An encryption number with no matching Encryption.Type constant is stored as an
            // unknown varint field under tag 3, and encryption stays NONE. This lets the number
            // survive a decode/encode round trip.
            3 -> try {
              encryption = Encryption.Type.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return PublishDataTrackRequest(
          pub_handle = pub_handle,
          name = name,
          encryption = encryption,
          unknownFields = unknownFields
        )
      }

      // Redaction only discards unknownFields; pub_handle, name and encryption are kept unchanged.
      override fun redact(value: PublishDataTrackRequest): PublishDataTrackRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
