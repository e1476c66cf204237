/*
 * Holds one user-defined data packet as an immutable proto3 message and converts it to and from
 * wire bytes through the ADAPTER in its companion. Instances come from the constructor or copy,
 * and decode builds its result by passing every field it read back into the constructor. Fields
 * with a non-null default are left off the wire while they hold that default, but the nullable
 * fields are written whenever they are set. Tags the decoder doesn't recognize are kept in
 * unknownFields, written back out on encode, and counted by equals and hashCode.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * User defined payload
 */
public class UserPacket(
  participant_sid: String = "",
  participant_identity: String = "",
  payload: ByteString = ByteString.EMPTY,
  destination_sids: List<String> = emptyList(),
  destination_identities: List<String> = emptyList(),
  topic: String? = null,
  id: String? = null,
  start_time: Long? = null,
  end_time: Long? = null,
  nonce: ByteString = ByteString.EMPTY,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UserPacket, Nothing>(ADAPTER, unknownFields) {
  /**
   * participant that sent the packet
   */
  @Deprecated(
    message = "participant_sid is deprecated",
  )
  /**
   * Tag 1 with OMIT_IDENTITY: an empty string is never written, so decoding a packet that lacked
   * this field gives back "" rather than null.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "participantSid",
    schemaIndex = 0,
  )
  public val participant_sid: String = participant_sid

  @Deprecated(
    message = "participant_identity is deprecated",
  )
  /**
   * Written as tag 5 but placed second in schema order, so encode emits it before payload even
   * though payload has the lower tag.
   */
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "participantIdentity",
    schemaIndex = 1,
  )
  public val participant_identity: String = participant_identity

  /**
   * Raw packet bytes under tag 2; an empty ByteString is skipped on encode and is also what decode
   * returns when the tag is absent.
   */
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val payload: ByteString = payload

  /**
   * explicit list of destinations this packet should be delivered to
   */
  @Deprecated(
    message = "destination_sids is deprecated",
  )
  /**
   * Repeated tag 3: each element is written as its own tagged string, and decode appends one
   * element per occurrence, so element order and duplicates are preserved.
   */
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    jsonName = "destinationSids",
    schemaIndex = 3,
  )
  public val destination_sids: List<String> = immutableCopyOf("destination_sids", destination_sids)

  @Deprecated(
    message = "destination_identities is deprecated",
  )
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    jsonName = "destinationIdentities",
    schemaIndex = 4,
  )
  /**
   * Decode hands its mutable list to the constructor, which stores the result of immutableCopyOf
   * for this field.
   */
  public val destination_identities: List<String> =
      immutableCopyOf("destination_identities", destination_identities)

  /**
   * Nullable with no OMIT_IDENTITY, so null and "" are distinct: null writes nothing, while "" is
   * written as a zero-length tag 4.
   */
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 5,
  )
  public val topic: String? = topic

  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 6,
  )
  public val id: String? = id

  /**
   * UINT64 read into a signed Long, so wire values above Long.MAX_VALUE come back negative; null
   * means the tag was absent.
   */
  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    schemaIndex = 7,
    jsonName = "startTime",
  )
  public val start_time: Long? = start_time

  @field:WireField(
    tag = 10,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    schemaIndex = 8,
    jsonName = "endTime",
  )
  public val end_time: Long? = end_time

  /**
   * Tag 11 bytes; like payload, an empty value is omitted on encode and restored as
   * ByteString.EMPTY on decode.
   */
  @field:WireField(
    tag = 11,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 9,
  )
  public val nonce: ByteString = nonce

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, because this message type has no builder; use the constructor or copy instead.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Compares unknownFields as well, so two packets whose declared fields all match but which
   * carried different unrecognized tags are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UserPacket) return false
    if (unknownFields != other.unknownFields) return false
    if (participant_sid != other.participant_sid) return false
    if (participant_identity != other.participant_identity) return false
    if (payload != other.payload) return false
    if (destination_sids != other.destination_sids) return false
    if (destination_identities != other.destination_identities) return false
    if (topic != other.topic) return false
    if (id != other.id) return false
    if (start_time != other.start_time) return false
    if (end_time != other.end_time) return false
    if (nonce != other.nonce) return false
    return true
  }

  /**
   * Caches the result in the base class's hashCode field; 0 doubles as "not yet computed", so a
   * hash that really works out to 0 is recomputed on every call.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_sid.hashCode()
      result = result * 37 + participant_identity.hashCode()
      result = result * 37 + payload.hashCode()
      result = result * 37 + destination_sids.hashCode()
      result = result * 37 + destination_identities.hashCode()
      result = result * 37 + (topic?.hashCode() ?: 0)
      result = result * 37 + (id?.hashCode() ?: 0)
      result = result * 37 + (start_time?.hashCode() ?: 0)
      result = result * 37 + (end_time?.hashCode() ?: 0)
      result = result * 37 + nonce.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * The three identity and payload fields are always listed, empty lists and null optionals are
   * omitted, and strings go through sanitize while the byte fields use ByteString's own toString.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """participant_sid=${sanitize(participant_sid)}"""
    result += """participant_identity=${sanitize(participant_identity)}"""
    result += """payload=$payload"""
    if (destination_sids.isNotEmpty()) result += """destination_sids=${sanitize(destination_sids)}"""
    if (destination_identities.isNotEmpty()) result +=
        """destination_identities=${sanitize(destination_identities)}"""
    topic?.let { result += """topic=${sanitize(it)}""" }
    id?.let { result += """id=${sanitize(it)}""" }
    start_time?.let { result += """start_time=$it""" }
    end_time?.let { result += """end_time=$it""" }
    result += """nonce=$nonce"""
    return result.joinToString(prefix = "UserPacket{", separator = ", ", postfix = "}")
  }

  /**
   * Each argument defaults to the current value, so copy(topic = "x") changes only topic and keeps
   * unknownFields; the lists are passed through the constructor again.
   */
  public fun copy(
    participant_sid: String = this.participant_sid,
    participant_identity: String = this.participant_identity,
    payload: ByteString = this.payload,
    destination_sids: List<String> = this.destination_sids,
    destination_identities: List<String> = this.destination_identities,
    topic: String? = this.topic,
    id: String? = this.id,
    start_time: Long? = this.start_time,
    end_time: Long? = this.end_time,
    nonce: ByteString = this.nonce,
    unknownFields: ByteString = this.unknownFields,
  ): UserPacket = UserPacket(participant_sid, participant_identity, payload, destination_sids,
      destination_identities, topic, id, start_time, end_time, nonce, unknownFields)

  public companion object {
    // Built with LENGTH_DELIMITED encoding for use as a nested field, the type URL used when
    // packing into Any, proto3 syntax and no identity value.
    @JvmField
    @Suppress("UNCHECKED_CAST")
    public val ADAPTER: ProtoAdapter<UserPacket> = object : ProtoAdapter<UserPacket>(
      FieldEncoding.LENGTH_DELIMITED, 
      UserPacket::class, 
      "type.googleapis.com/livekit.UserPacket", 
      PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Must agree byte for byte with both encode overloads. Example: participant_sid "ab" adds 4
      // bytes, one for the key ((1 << 3) | 2 = 10), one for the length 2, and two for the
      // characters.
      public override fun encodedSize(`value`: UserPacket): Int {
        var size = value.unknownFields.size
        if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_sid)
        if (value.participant_identity != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(5, value.participant_identity)
        if (value.payload != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(2,
            value.payload)
        // Repeated and nullable fields have no guard here because encodedSizeWithTag itself adds
        // nothing for an empty list or a null value.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.destination_sids)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6,
            value.destination_identities)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.topic)
        size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.id)
        size += ProtoAdapter.UINT64.encodedSizeWithTag(9, value.start_time)
        size += ProtoAdapter.UINT64.encodedSizeWithTag(10, value.end_time)
        if (value.nonce != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(11,
            value.nonce)
        return size
      }

      // Writes fields in schema order rather than tag order, applying the same default-skipping
      // checks as encodedSize, and appends the saved unknown bytes at the end.
      public override fun encode(writer: ProtoWriter, `value`: UserPacket) {
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
        if (value.participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 5,
            value.participant_identity)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.payload)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.destination_sids)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.destination_identities)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.topic)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.id)
        ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.start_time)
        ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.end_time)
        if (value.nonce != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 11,
            value.nonce)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from back to front, so fields are written in the
      // exact reverse of the forward encode, starting with unknownFields, to produce the same byte
      // order.
      public override fun encode(writer: ReverseProtoWriter, `value`: UserPacket) {
        writer.writeBytes(value.unknownFields)
        if (value.nonce != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 11,
            value.nonce)
        ProtoAdapter.UINT64.encodeWithTag(writer, 10, value.end_time)
        ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.start_time)
        ProtoAdapter.STRING.encodeWithTag(writer, 8, value.id)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.topic)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.destination_identities)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.destination_sids)
        if (value.payload != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 2,
            value.payload)
        if (value.participant_identity != "") ProtoAdapter.STRING.encodeWithTag(writer, 5,
            value.participant_identity)
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
      }

      // Starts every field at its default so that any tag missing from the input leaves that
      // default, which matches what encode skips.
      public override fun decode(reader: ProtoReader): UserPacket {
        var participant_sid: String = ""
        var participant_identity: String = ""
        var payload: ByteString = ByteString.EMPTY
        val destination_sids = mutableListOf<String>()
        val destination_identities = mutableListOf<String>()
        var topic: String? = null
        var id: String? = null
        var start_time: Long? = null
        var end_time: Long? = null
        var nonce: ByteString = ByteString.EMPTY
        // Reads tags until the message ends; for a singular field that appears twice the later
        // value wins, and any tag not listed is collected into the returned unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_sid = ProtoAdapter.STRING.decode(reader)
            5 -> participant_identity = ProtoAdapter.STRING.decode(reader)
            2 -> payload = ProtoAdapter.BYTES.decode(reader)
            3 -> destination_sids.add(ProtoAdapter.STRING.decode(reader))
            6 -> destination_identities.add(ProtoAdapter.STRING.decode(reader))
            4 -> topic = ProtoAdapter.STRING.decode(reader)
            8 -> id = ProtoAdapter.STRING.decode(reader)
            9 -> start_time = ProtoAdapter.UINT64.decode(reader)
            10 -> end_time = ProtoAdapter.UINT64.decode(reader)
            11 -> nonce = ProtoAdapter.BYTES.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UserPacket(
          participant_sid = participant_sid,
          participant_identity = participant_identity,
          payload = payload,
          destination_sids = destination_sids,
          destination_identities = destination_identities,
          topic = topic,
          id = id,
          start_time = start_time,
          end_time = end_time,
          nonce = nonce,
          unknownFields = unknownFields
        )
      }

      // Clears only unknownFields; every declared field, including payload and nonce, is kept as
      // it is.
      public override fun redact(`value`: UserPacket): UserPacket = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed value for Java serialization, so serialized forms stay compatible as long as this
    // number is left unchanged.
    private const val serialVersionUID: Long = 0L
  }
}
