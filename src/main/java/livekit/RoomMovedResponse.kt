/*
 * Holds an optional Room, a token string, one optional ParticipantInfo and a list of further
 * ParticipantInfo records as an immutable proto3 message. The companion ADAPTER encodes and
 * decodes it. Identity values (null messages, an empty token) are left off the wire and come back
 * as defaults on decode, so an absent field and a default one cannot be told apart. Tags the
 * decoder does not know are kept as unknownFields and written back on encode, and they take part
 * in equals and hashCode. copy builds a new instance with chosen fields replaced, and redact is
 * built on it.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

class RoomMovedResponse(
  room: Room? = null,
  token: String = "",
  participant: ParticipantInfo? = null,
  other_participants: List<ParticipantInfo> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RoomMovedResponse, Nothing>(ADAPTER, unknownFields) {
  @WireField(
    tag = 1,
    adapter = "livekit.Room#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  /**
   * With OMIT_IDENTITY, null is the identity, so a null room is not encoded and a missing tag 1
   * decodes back to null.
   */
  val room: Room? = room

  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  /**
   * An empty string is the identity and is skipped when encoding, and decode starts from the same
   * default when tag 2 is absent.
   */
  val token: String = token

  @WireField(
    tag = 3,
    adapter = "livekit.ParticipantInfo#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val participant: ParticipantInfo? = participant

  @WireField(
    tag = 4,
    adapter = "livekit.ParticipantInfo#ADAPTER",
    jsonName = "otherParticipants",
    label = WireField.Label.REPEATED,
    schemaIndex = 3
  )
  /**
   * Stored via immutableCopyOf under the proto name, and JSON uses the camel-case name from
   * jsonName.
   */
  val other_participants: List<ParticipantInfo> = immutableCopyOf("other_participants",
      other_participants)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RoomMovedResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (room != other.room) return false
    if (token != other.token) return false
    if (participant != other.participant) return false
    if (other_participants != other.other_participants) return false
    return true
  }

  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Null messages add 0, and each field is folded in with multiplier 37 in declaration order,
      // starting from the unknown bytes' hash.
      result = result * 37 + (room?.hashCode() ?: 0)
      result = result * 37 + token.hashCode()
      result = result * 37 + (participant?.hashCode() ?: 0)
      result = result * 37 + other_participants.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (room != null) result += """room=$room"""
    // token is always listed and passed through sanitize, even when empty, while the other fields
    // appear only when present or non-empty.
    result += """token=${sanitize(token)}"""
    if (participant != null) result += """participant=$participant"""
    if (other_participants.isNotEmpty()) result += """other_participants=$other_participants"""
    return result.joinToString(prefix = "RoomMovedResponse{", separator = ", ", postfix = "}")
  }

  fun copy(
    room: Room? = this.room,
    token: String = this.token,
    participant: ParticipantInfo? = this.participant,
    other_participants: List<ParticipantInfo> = this.other_participants,
    unknownFields: ByteString = this.unknownFields
  ): RoomMovedResponse = RoomMovedResponse(room, token, participant, other_participants,
      unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<RoomMovedResponse> = object : ProtoAdapter<RoomMovedResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      RoomMovedResponse::class, 
      "type.googleapis.com/livekit.RoomMovedResponse", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: RoomMovedResponse): Int {
        var size = value.unknownFields.size
        if (value.room != null) size += Room.ADAPTER.encodedSizeWithTag(1, value.room)
        // Each guard here mirrors one in encode. For example, a token "abc" adds one key byte, one
        // length byte and three data bytes, 5 in total.
        if (value.token != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.token)
        if (value.participant != null) size += ParticipantInfo.ADAPTER.encodedSizeWithTag(3,
            value.participant)
        // No guard is needed, because the repeated adapter contributes 0 for an empty list.
        size += ParticipantInfo.ADAPTER.asRepeated().encodedSizeWithTag(4,
            value.other_participants)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RoomMovedResponse) {
        if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
        if (value.token != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token)
        if (value.participant != null) ParticipantInfo.ADAPTER.encodeWithTag(writer, 3,
            value.participant)
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.other_participants)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: RoomMovedResponse) {
        // After the unknown bytes, fields go in from tag 4 down to tag 1, so the finished buffer
        // reads in the same order as the forward encode.
        writer.writeBytes(value.unknownFields)
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.other_participants)
        if (value.participant != null) ParticipantInfo.ADAPTER.encodeWithTag(writer, 3,
            value.participant)
        if (value.token != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token)
        if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
      }

      override fun decode(reader: ProtoReader): RoomMovedResponse {
        var room: Room? = null
        var token: String = ""
        var participant: ParticipantInfo? = null
        val other_participants = mutableListOf<ParticipantInfo>()
        // forEachTag reads fields until the message ends and returns the bytes of every tag passed
        // to readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1, 2 or 3 overwrites the earlier value, so the last occurrence wins,
            // while tag 4 appends instead.
            1 -> room = Room.ADAPTER.decode(reader)
            2 -> token = ProtoAdapter.STRING.decode(reader)
            3 -> participant = ParticipantInfo.ADAPTER.decode(reader)
            4 -> other_participants.add(ParticipantInfo.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return RoomMovedResponse(
          room = room,
          token = token,
          participant = participant,
          other_participants = other_participants,
          unknownFields = unknownFields
        )
      }

      // Nested messages go through their own adapters and null stays null. token passes through
      // copy unchanged, and the unknown bytes are emptied.
      override fun redact(value: RoomMovedResponse): RoomMovedResponse = value.copy(
        room = value.room?.let(Room.ADAPTER::redact),
        participant = value.participant?.let(ParticipantInfo.ADAPTER::redact),
        other_participants = value.other_participants.redactElements(ParticipantInfo.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
