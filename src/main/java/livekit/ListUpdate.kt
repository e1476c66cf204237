/*
 * Defines a proto3 message describing an edit to a list of strings: a replacement list, entries to
 * add, entries to remove, and a clear flag. The three lists are exposed as read-only List
 * properties built through immutableCopyOf from the constructor arguments, and equals, hashCode,
 * toString and the adapter all read these properties. On the wire, each list element is its own
 * tagged, length-delimited entry, and the decoder appends elements in the order they arrive. Bytes
 * the decoder does not recognise are kept in unknownFields and written back out on encode.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * The list parameters are plain constructor arguments. The matching properties declared in the
 * body are what the rest of the class uses.
 */
class ListUpdate(
  set_: List<String> = emptyList(),
  add: List<String> = emptyList(),
  remove: List<String> = emptyList(),
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val clear: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ListUpdate, Nothing>(ADAPTER, unknownFields) {
  /**
   * The schema name of this field is set, while the Kotlin property is set_.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    declaredName = "set",
    schemaIndex = 0,
  )
  val set_: List<String> = immutableCopyOf("set_", set_)

  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    schemaIndex = 1,
  )
  val add: List<String> = immutableCopyOf("add", add)

  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    schemaIndex = 2,
  )
  val remove: List<String> = immutableCopyOf("remove", remove)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * List comparison is element by element and order-sensitive, so the same strings in a different
   * order are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ListUpdate) return false
    if (unknownFields != other.unknownFields) return false
    if (set_ != other.set_) return false
    if (add != other.add) return false
    if (remove != other.remove) return false
    if (clear != other.clear) return false
    return true
  }

  /**
   * Cached the same way as other messages here, with 0 meaning not yet computed.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + set_.hashCode()
      result = result * 37 + add.hashCode()
      result = result * 37 + remove.hashCode()
      result = result * 37 + clear.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Empty lists are omitted and list contents pass through sanitize. clear is always printed.
    if (set_.isNotEmpty()) result += """set_=${sanitize(set_)}"""
    if (add.isNotEmpty()) result += """add=${sanitize(add)}"""
    if (remove.isNotEmpty()) result += """remove=${sanitize(remove)}"""
    result += """clear=$clear"""
    return result.joinToString(prefix = "ListUpdate{", separator = ", ", postfix = "}")
  }

  fun copy(
    set_: List<String> = this.set_,
    add: List<String> = this.add,
    remove: List<String> = this.remove,
    clear: Boolean = this.clear,
    unknownFields: ByteString = this.unknownFields,
  ): ListUpdate = ListUpdate(set_, add, remove, clear, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ListUpdate> = object : ProtoAdapter<ListUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      ListUpdate::class, 
      "type.googleapis.com/livekit.ListUpdate", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // An empty list adds nothing. For example, add = ["a", "bc"] costs 7 bytes: each entry takes
      // one key byte (2<<3|2 = 18) plus one length byte plus its text, giving 3 + 4.
      override fun encodedSize(value: ListUpdate): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.set_)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.add)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.remove)
        if (value.clear != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.clear)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ListUpdate) {
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.set_)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.add)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.remove)
        if (value.clear != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.clear)
        // Unknown fields are written last so they survive a round trip.
        writer.writeBytes(value.unknownFields)
      }

      // Reverse order of the forward encode: the reverse writer prepends, so the final bytes
      // match.
      override fun encode(writer: ReverseProtoWriter, value: ListUpdate) {
        writer.writeBytes(value.unknownFields)
        if (value.clear != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.clear)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.remove)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.add)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.set_)
      }

      // Each occurrence of tags 1 to 3 appends one string, so a list's order equals its order on
      // the wire. Interleaved tags still land in their own lists.
      override fun decode(reader: ProtoReader): ListUpdate {
        val set_ = mutableListOf<String>()
        val add = mutableListOf<String>()
        val remove = mutableListOf<String>()
        var clear: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> set_.add(ProtoAdapter.STRING.decode(reader))
            2 -> add.add(ProtoAdapter.STRING.decode(reader))
            3 -> remove.add(ProtoAdapter.STRING.decode(reader))
            // If tag 4 appears more than once, the last value wins.
            4 -> clear = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ListUpdate(
          set_ = set_,
          add = add,
          remove = remove,
          clear = clear,
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped. All string lists and clear are kept as they are.
      override fun redact(value: ListUpdate): ListUpdate = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
