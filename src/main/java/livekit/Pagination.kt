/*
 * Holds a proto3 message made of a string cursor and an integer limit, along with the Wire adapter
 * that sizes, writes, reads and redacts it. A field equal to its default, an empty string or zero,
 * is left off the wire and comes back as that default on decode. Tags the adapter does not know
 * are kept as unknown fields, which are carried through equality, hashing and re-encoding.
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

class Pagination(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "afterId",
    schemaIndex = 0,
  )
  val after_id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val limit: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<Pagination, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Pagination) return false
    if (unknownFields != other.unknownFields) return false
    if (after_id != other.after_id) return false
    if (limit != other.limit) return false
    return true
  }

  override fun hashCode(): Int {
    // Caches the hash in the base class, where zero means not yet computed, so a message whose
    // hash really is zero recomputes it on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + after_id.hashCode()
      result = result * 37 + limit.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // The string goes through sanitize before joining, while the integer is printed as is.
    result += """after_id=${sanitize(after_id)}"""
    result += """limit=$limit"""
    return result.joinToString(prefix = "Pagination{", separator = ", ", postfix = "}")
  }

  fun copy(
    after_id: String = this.after_id,
    limit: Int = this.limit,
    unknownFields: ByteString = this.unknownFields,
  ): Pagination = Pagination(after_id, limit, unknownFields)

  companion object {

    @JvmField
    val ADAPTER: ProtoAdapter<Pagination> = object : ProtoAdapter<Pagination>(
      FieldEncoding.LENGTH_DELIMITED,
      Pagination::class,
      "type.googleapis.com/livekit.Pagination",
      Syntax.PROTO_3,
      null,
      "livekit_models.proto"
    ) {
      // Must match exactly the bytes that encode writes: the unknown bytes plus each non-default
      // field with its tag, so a limit of 0 adds nothing.
      override fun encodedSize(`value`: Pagination): Int {
        var size = value.unknownFields.size
        if (value.after_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.after_id)
        if (value.limit != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: Pagination) {
        if (value.after_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.after_id)
        if (value.limit != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit)
        writer.writeBytes(value.unknownFields)
      }

      // Writes from back to front, so the steps run in reverse of the forward encoder to give the
      // same byte order: fields by tag, then the unknown bytes.
      override fun encode(writer: ReverseProtoWriter, `value`: Pagination) {
        writer.writeBytes(value.unknownFields)
        if (value.limit != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit)
        if (value.after_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.after_id)
      }

      override fun decode(reader: ProtoReader): Pagination {
        var after_id: String = ""
        var limit: Int = 0
        // forEachTag returns the bytes of every unrecognised tag consumed by readUnknownField, and
        // if a tag repeats, the last value read wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> after_id = ProtoAdapter.STRING.decode(reader)
            2 -> limit = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Pagination(
          after_id = after_id,
          limit = limit,
          unknownFields = unknownFields
        )
      }

      // Neither field is marked as redacted, so only the unknown fields are dropped and the cursor
      // and limit stay.
      override fun redact(`value`: Pagination): Pagination = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
