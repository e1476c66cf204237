/*
 * Defines a chat message record and the Wire adapter that reads and writes it in proto3 binary
 * form. The constructor holds the values, and the companion ADAPTER computes sizes, encodes
 * forward or in reverse, decodes and redacts. Every path treats the fields the same way: the five
 * plain fields are skipped when they hold their default, while edit_timestamp is written whenever
 * it is non-null. Tags it does not know are kept in unknownFields during decode and written back
 * on encode.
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
 * Each plain field defaults to its proto3 identity value, so an absent tag and an explicit default
 * decode to equal messages. edit_timestamp has no identity label, so null (absent) and 0L
 * (present, zero) stay distinct.
 */
class ChatMessage(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val id: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val timestamp: Long = 0L,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    jsonName = "editTimestamp",
    schemaIndex = 2
  )
  val edit_timestamp: Long? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3
  )
  val message: String = "",
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 4
  )
  val deleted: Boolean = false,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 5
  )
  val generated: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ChatMessage, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws, so any change to a message has to go through copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ChatMessage) return false
    // Unknown fields count toward equality, so two messages with the same known values but
    // different preserved extra tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    if (timestamp != other.timestamp) return false
    if (edit_timestamp != other.edit_timestamp) return false
    if (message != other.message) return false
    if (deleted != other.deleted) return false
    if (generated != other.generated) return false
    return true
  }

  override fun hashCode(): Int {
    // The hashCode slot inherited from Message caches the result, with 0 meaning not yet computed;
    // a hash that really comes out as 0 is recomputed on each call and gives the same value each
    // time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      result = result * 37 + timestamp.hashCode()
      // A null edit_timestamp contributes 0 through Kotlin's nullable hashCode.
      result = result * 37 + edit_timestamp.hashCode()
      result = result * 37 + message.hashCode()
      result = result * 37 + deleted.hashCode()
      result = result * 37 + generated.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    result += """timestamp=$timestamp"""
    // edit_timestamp is listed only when non-null, so a message without it prints five entries.
    edit_timestamp?.let { result += """edit_timestamp=$it""" }
    result += """message=${sanitize(message)}"""
    result += """deleted=$deleted"""
    result += """generated=$generated"""
    return result.joinToString(prefix = "ChatMessage{", separator = ", ", postfix = "}")
  }

  /**
   * Omitted arguments keep the current values, including unknownFields.
   */
  fun copy(
    id: String = this.id,
    timestamp: Long = this.timestamp,
    edit_timestamp: Long? = this.edit_timestamp,
    message: String = this.message,
    deleted: Boolean = this.deleted,
    generated: Boolean = this.generated,
    unknownFields: ByteString = this.unknownFields
  ): ChatMessage = ChatMessage(id, timestamp, edit_timestamp, message, deleted, generated,
      unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ChatMessage> = object : ProtoAdapter<ChatMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      ChatMessage::class, 
      "type.googleapis.com/livekit.ChatMessage", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Applies the same default checks as encode, so the size matches the bytes encode writes.
      override fun encodedSize(`value`: ChatMessage): Int {
        var size = value.unknownFields.size
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        if (value.timestamp != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp)
        // There is no default check here: the adapter adds nothing for null but counts a present
        // zero, so edit_timestamp = 0L costs a one-byte key plus a one-byte varint, 2 bytes in
        // total.
        size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.edit_timestamp)
        if (value.message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.message)
        if (value.deleted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.deleted)
        if (value.generated != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6,
            value.generated)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ChatMessage) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.edit_timestamp)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.message)
        if (value.deleted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.deleted)
        if (value.generated != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.generated)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing unknown fields first and then tags from
      // highest to lowest gives the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ChatMessage) {
        writer.writeBytes(value.unknownFields)
        if (value.generated != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.generated)
        if (value.deleted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.deleted)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.message)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.edit_timestamp)
        if (value.timestamp != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      // The locals start at their defaults, so tags missing from the input keep them, and a
      // repeated tag keeps the last value read.
      override fun decode(reader: ProtoReader): ChatMessage {
        var id: String = ""
        var timestamp: Long = 0L
        var edit_timestamp: Long? = null
        var message: String = ""
        var deleted: Boolean = false
        var generated: Boolean = false
        // forEachTag returns the raw bytes of every tag passed to readUnknownField, so fields this
        // class does not know survive a decode and re-encode.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> timestamp = ProtoAdapter.INT64.decode(reader)
            3 -> edit_timestamp = ProtoAdapter.INT64.decode(reader)
            4 -> message = ProtoAdapter.STRING.decode(reader)
            5 -> deleted = ProtoAdapter.BOOL.decode(reader)
            6 -> generated = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ChatMessage(
          id = id,
          timestamp = timestamp,
          edit_timestamp = edit_timestamp,
          message = message,
          deleted = deleted,
          generated = generated,
          unknownFields = unknownFields
        )
      }

      // No field is marked for redaction, so only unknownFields is cleared and id and the message
      // text stay as they are.
      override fun redact(`value`: ChatMessage): ChatMessage = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
