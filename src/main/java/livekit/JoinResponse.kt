/*
 * Models one protobuf (proto3) message that carries fifteen typed fields, and pairs it with a
 * companion ADAPTER that sizes, encodes, decodes and redacts instances. Decoding reads tags from a
 * ProtoReader into local variables and then calls the constructor. Encoding walks the fields and
 * skips any value still at its proto3 default (null, empty string, false, 0, empty bytes, empty
 * list), then carries unrecognized tags through unknownFields. encodedSize, both encode overrides
 * and the decode switch must agree on tag numbers and skip rules, so a change to one field has to
 * be mirrored in each of them.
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
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Immutable message whose constructor parameters default to the same values that decode starts
 * from, so a default-constructed instance encodes to just its unknownFields; unknownFields goes to
 * the Message superclass and is written back unchanged by both encoders.
 */
class JoinResponse(
  room: Room? = null,
  participant: ParticipantInfo? = null,
  other_participants: List<ParticipantInfo> = emptyList(),
  server_version: String = "",
  ice_servers: List<ICEServer> = emptyList(),
  subscriber_primary: Boolean = false,
  alternative_url: String = "",
  client_configuration: ClientConfiguration? = null,
  server_region: String = "",
  ping_timeout: Int = 0,
  ping_interval: Int = 0,
  server_info: ServerInfo? = null,
  sif_trailer: ByteString = ByteString.EMPTY,
  enabled_publish_codecs: List<Codec> = emptyList(),
  fast_publish: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * OMIT_IDENTITY means the field is left off the wire while it holds its identity value, which
   * for a message-typed field like this one is null, matching the null checks in the adapter.
   */
  @field:WireField(
    tag = 1,
    adapter = "livekit.Room#ADAPTER",
    schemaIndex = 0,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val room: Room? = room

  @field:WireField(
    tag = 2,
    adapter = "livekit.ParticipantInfo#ADAPTER",
    schemaIndex = 1,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val participant: ParticipantInfo? = participant

  /**
   * REPEATED means each element is written as its own tag-3 record, and decode appends them in
   * arrival order, so element order and duplicates survive a round trip.
   */
  @field:WireField(
    tag = 3,
    adapter = "livekit.ParticipantInfo#ADAPTER",
    jsonName = "otherParticipants",
    schemaIndex = 2,
    label = WireField.Label.REPEATED,
  )
  /**
   * The list is passed through immutableCopyOf together with the field name, and the same step is
   * applied to the other two list fields.
   */
  val other_participants: List<ParticipantInfo> = immutableCopyOf("other_participants", other_participants)

  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "serverVersion",
    schemaIndex = 3,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val server_version: String = server_version

  @field:WireField(
    tag = 5,
    adapter = "livekit.ICEServer#ADAPTER",
    jsonName = "iceServers",
    schemaIndex = 4,
    label = WireField.Label.REPEATED,
  )
  val ice_servers: List<ICEServer> = immutableCopyOf("ice_servers", ice_servers)

  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "subscriberPrimary",
    schemaIndex = 5,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val subscriber_primary: Boolean = subscriber_primary

  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "alternativeUrl",
    schemaIndex = 6,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val alternative_url: String = alternative_url

  @field:WireField(
    tag = 8,
    adapter = "livekit.ClientConfiguration#ADAPTER",
    jsonName = "clientConfiguration",
    schemaIndex = 7,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val client_configuration: ClientConfiguration? = client_configuration

  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "serverRegion",
    schemaIndex = 8,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val server_region: String = server_region

  /**
   * A zero timeout is never written, so a receiver cannot tell zero from absent; as a protobuf
   * int32, a negative value encodes as a ten-byte varint.
   */
  @field:WireField(
    tag = 10,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    jsonName = "pingTimeout",
    schemaIndex = 9,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val ping_timeout: Int = ping_timeout

  @field:WireField(
    tag = 11,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    jsonName = "pingInterval",
    schemaIndex = 10,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val ping_interval: Int = ping_interval

  @field:WireField(
    tag = 12,
    adapter = "livekit.ServerInfo#ADAPTER",
    jsonName = "serverInfo",
    schemaIndex = 11,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val server_info: ServerInfo? = server_info

  /**
   * Raw bytes kept as an okio ByteString; ByteString.EMPTY is the identity value, so an empty
   * trailer adds nothing to the encoded size.
   */
  @field:WireField(
    tag = 13,
    adapter = "com.squareup.wire.ProtoAdapter#BYTES",
    jsonName = "sifTrailer",
    schemaIndex = 12,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val sif_trailer: ByteString = sif_trailer

  @field:WireField(
    tag = 14,
    adapter = "livekit.Codec#ADAPTER",
    jsonName = "enabledPublishCodecs",
    schemaIndex = 13,
    label = WireField.Label.REPEATED,
  )
  val enabled_publish_codecs: List<Codec> = immutableCopyOf("enabled_publish_codecs", enabled_publish_codecs)

  @field:WireField(
    tag = 15,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "fastPublish",
    schemaIndex = 14,
    label = WireField.Label.OMIT_IDENTITY,
  )
  val fast_publish: Boolean = fast_publish

  /**
   * Hidden from Kotlin callers, and it always throws AssertionError when called; build new values
   * with the constructor or copy instead.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Compares unknownFields first and then every known field in tag order, so two messages with
   * identical known fields but different unrecognized bytes are not equal; lists compare element
   * by element.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is JoinResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (room != other.room) return false
    if (participant != other.participant) return false
    if (other_participants != other.other_participants) return false
    if (server_version != other.server_version) return false
    if (ice_servers != other.ice_servers) return false
    if (subscriber_primary != other.subscriber_primary) return false
    if (alternative_url != other.alternative_url) return false
    if (client_configuration != other.client_configuration) return false
    if (server_region != other.server_region) return false
    if (ping_timeout != other.ping_timeout) return false
    if (ping_interval != other.ping_interval) return false
    if (server_info != other.server_info) return false
    if (sif_trailer != other.sif_trailer) return false
    if (enabled_publish_codecs != other.enabled_publish_codecs) return false
    if (fast_publish != other.fast_publish) return false
    return true
  }

  /**
   * Caches the result in the inherited hashCode field, where 0 means not yet computed, so a value
   * that really hashes to 0 is recomputed on each call. Each step multiplies by 37 and adds the
   * next field's hash, with null message fields adding 0; for example, ping_timeout = 5 adds 5 at
   * its step, and a Boolean adds 1231 for true or 1237 for false.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (room?.hashCode() ?: 0)
      result = result * 37 + (participant?.hashCode() ?: 0)
      result = result * 37 + other_participants.hashCode()
      result = result * 37 + server_version.hashCode()
      result = result * 37 + ice_servers.hashCode()
      result = result * 37 + subscriber_primary.hashCode()
      result = result * 37 + alternative_url.hashCode()
      result = result * 37 + (client_configuration?.hashCode() ?: 0)
      result = result * 37 + server_region.hashCode()
      result = result * 37 + ping_timeout.hashCode()
      result = result * 37 + ping_interval.hashCode()
      result = result * 37 + (server_info?.hashCode() ?: 0)
      result = result * 37 + sif_trailer.hashCode()
      result = result * 37 + enabled_publish_codecs.hashCode()
      result = result * 37 + fast_publish.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Message-typed fields and lists are printed only when non-null or non-empty, while strings,
   * booleans, ints and bytes are always printed; string fields pass through sanitize, and entries
   * follow tag order.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (room != null) result += """room=$room"""
    if (participant != null) result += """participant=$participant"""
    if (other_participants.isNotEmpty()) result += """other_participants=$other_participants"""
    result += """server_version=${sanitize(server_version)}"""
    if (ice_servers.isNotEmpty()) result += """ice_servers=$ice_servers"""
    result += """subscriber_primary=$subscriber_primary"""
    result += """alternative_url=${sanitize(alternative_url)}"""
    if (client_configuration != null) result += """client_configuration=$client_configuration"""
    result += """server_region=${sanitize(server_region)}"""
    result += """ping_timeout=$ping_timeout"""
    result += """ping_interval=$ping_interval"""
    if (server_info != null) result += """server_info=$server_info"""
    result += """sif_trailer=$sif_trailer"""
    if (enabled_publish_codecs.isNotEmpty()) result += """enabled_publish_codecs=$enabled_publish_codecs"""
    result += """fast_publish=$fast_publish"""
    return result.joinToString(prefix = "JoinResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Every parameter defaults to the current value, so callers name only the fields they change;
   * the result goes through the constructor again, which re-applies immutableCopyOf to the lists.
   */
  fun copy(
    room: Room? = this.room,
    participant: ParticipantInfo? = this.participant,
    other_participants: List<ParticipantInfo> = this.other_participants,
    server_version: String = this.server_version,
    ice_servers: List<ICEServer> = this.ice_servers,
    subscriber_primary: Boolean = this.subscriber_primary,
    alternative_url: String = this.alternative_url,
    client_configuration: ClientConfiguration? = this.client_configuration,
    server_region: String = this.server_region,
    ping_timeout: Int = this.ping_timeout,
    ping_interval: Int = this.ping_interval,
    server_info: ServerInfo? = this.server_info,
    sif_trailer: ByteString = this.sif_trailer,
    enabled_publish_codecs: List<Codec> = this.enabled_publish_codecs,
    fast_publish: Boolean = this.fast_publish,
    unknownFields: ByteString = this.unknownFields,
  ): JoinResponse = JoinResponse(room, participant, other_participants, server_version, ice_servers,
      subscriber_primary, alternative_url, client_configuration, server_region, ping_timeout,
      ping_interval, server_info, sif_trailer, enabled_publish_codecs, fast_publish, unknownFields)

  companion object {
    // Fixed serialization id for Java serialization of the message class.
    private const val serialVersionUID: Long = 0L

    // Adapter shared by all instances; LENGTH_DELIMITED is how this message is framed when nested
    // inside another message, and the type URL, PROTO_3 syntax and source file name describe the
    // schema it was built from.
    @JvmField
    val ADAPTER: ProtoAdapter<JoinResponse> = object : ProtoAdapter<JoinResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      JoinResponse::class, 
      "type.googleapis.com/livekit.JoinResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Must return exactly the byte count that encode will write, because an enclosing message
      // uses it as this message's length prefix. Tags 1 to 15 all fit in a one-byte key; for
      // example, ping_interval = 5 costs 2 bytes (key 11 shl 3 = 88, below 128, plus one varint
      // byte), and fast_publish = true also costs 2 bytes.
      override fun encodedSize(value: JoinResponse): Int {
        // Unrecognized fields are counted at their stored length, since they are written back as
        // raw bytes.
        var size = value.unknownFields.size
        if (value.room != null) size += Room.ADAPTER.encodedSizeWithTag(1, value.room)
        if (value.participant != null) size += ParticipantInfo.ADAPTER.encodedSizeWithTag(2,
            value.participant)
        // The repeated adapter contributes 0 bytes for an empty list, which is why list fields
        // need no emptiness check here or in the encoders.
        size += ParticipantInfo.ADAPTER.asRepeated().encodedSizeWithTag(3,
            value.other_participants)
        if (value.server_version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4,
            value.server_version)
        size += ICEServer.ADAPTER.asRepeated().encodedSizeWithTag(5, value.ice_servers)
        if (value.subscriber_primary != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6,
            value.subscriber_primary)
        if (value.alternative_url != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7,
            value.alternative_url)
        if (value.client_configuration != null) size +=
            ClientConfiguration.ADAPTER.encodedSizeWithTag(8, value.client_configuration)
        if (value.server_region != "") size += ProtoAdapter.STRING.encodedSizeWithTag(9,
            value.server_region)
        if (value.ping_timeout != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(10,
            value.ping_timeout)
        if (value.ping_interval != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(11,
            value.ping_interval)
        if (value.server_info != null) size += ServerInfo.ADAPTER.encodedSizeWithTag(12,
            value.server_info)
        if (value.sif_trailer != ByteString.EMPTY) size += ProtoAdapter.BYTES.encodedSizeWithTag(13,
            value.sif_trailer)
        size += Codec.ADAPTER.asRepeated().encodedSizeWithTag(14, value.enabled_publish_codecs)
        if (value.fast_publish != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(15,
            value.fast_publish)
        return size
      }

      // Writes the fields in ascending tag order, applying the same default-skipping checks as
      // encodedSize, and appends the unrecognized bytes last.
      override fun encode(writer: ProtoWriter, value: JoinResponse) {
        if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
        if (value.participant != null) ParticipantInfo.ADAPTER.encodeWithTag(writer, 2,
            value.participant)
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.other_participants)
        if (value.server_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.server_version)
        ICEServer.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.ice_servers)
        if (value.subscriber_primary != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6,
            value.subscriber_primary)
        if (value.alternative_url != "") ProtoAdapter.STRING.encodeWithTag(writer, 7,
            value.alternative_url)
        if (value.client_configuration != null) ClientConfiguration.ADAPTER.encodeWithTag(writer, 8,
            value.client_configuration)
        if (value.server_region != "") ProtoAdapter.STRING.encodeWithTag(writer, 9,
            value.server_region)
        if (value.ping_timeout != 0) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.ping_timeout)
        if (value.ping_interval != 0) ProtoAdapter.INT32.encodeWithTag(writer, 11,
            value.ping_interval)
        if (value.server_info != null) ServerInfo.ADAPTER.encodeWithTag(writer, 12, value.server_info)
        if (value.sif_trailer != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 13,
            value.sif_trailer)
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 14, value.enabled_publish_codecs)
        if (value.fast_publish != false) ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.fast_publish)
        // Appending unknownFields after the known fields keeps tags this code cannot decode, so
        // relaying a message does not drop them.
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the back, so every write happens in the reverse
      // of the forward encoder's order: unknownFields first, then tag 15 down to tag 1. The
      // finished bytes then match the forward encoder's output, which means any reordering or new
      // field must be mirrored here.
      override fun encode(writer: ReverseProtoWriter, value: JoinResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.fast_publish != false) ProtoAdapter.BOOL.encodeWithTag(writer, 15,
            value.fast_publish)
        Codec.ADAPTER.asRepeated().encodeWithTag(writer, 14, value.enabled_publish_codecs)
        if (value.sif_trailer != ByteString.EMPTY) ProtoAdapter.BYTES.encodeWithTag(writer, 13,
            value.sif_trailer)
        if (value.server_info != null) ServerInfo.ADAPTER.encodeWithTag(writer, 12, value.server_info)
        if (value.ping_interval != 0) ProtoAdapter.INT32.encodeWithTag(writer, 11,
            value.ping_interval)
        if (value.ping_timeout != 0) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.ping_timeout)
        if (value.server_region != "") ProtoAdapter.STRING.encodeWithTag(writer, 9,
            value.server_region)
        if (value.client_configuration != null) ClientConfiguration.ADAPTER.encodeWithTag(writer, 8,
            value.client_configuration)
        if (value.alternative_url != "") ProtoAdapter.STRING.encodeWithTag(writer, 7,
            value.alternative_url)
        if (value.subscriber_primary != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6,
            value.subscriber_primary)
        ICEServer.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.ice_servers)
        if (value.server_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.server_version)
        ParticipantInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.other_participants)
        if (value.participant != null) ParticipantInfo.ADAPTER.encodeWithTag(writer, 2,
            value.participant)
        if (value.room != null) Room.ADAPTER.encodeWithTag(writer, 1, value.room)
      }

      // Each local starts at the proto3 default, so a field missing from the input keeps the same
      // value the constructor would give it.
      override fun decode(reader: ProtoReader): JoinResponse {
        var room: Room? = null
        var participant: ParticipantInfo? = null
        val other_participants = mutableListOf<ParticipantInfo>()
        var server_version: String = ""
        val ice_servers = mutableListOf<ICEServer>()
        var subscriber_primary: Boolean = false
        var alternative_url: String = ""
        var client_configuration: ClientConfiguration? = null
        var server_region: String = ""
        var ping_timeout: Int = 0
        var ping_interval: Int = 0
        var server_info: ServerInfo? = null
        var sif_trailer: ByteString = ByteString.EMPTY
        val enabled_publish_codecs = mutableListOf<Codec>()
        var fast_publish: Boolean = false
        // forEachTag invokes the lambda once per field record and returns the bytes collected for
        // tags the lambda hands to readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Singular fields are plain assignments, so if the same tag appears more than once,
            // the last value read is the one kept.
            1 -> room = Room.ADAPTER.decode(reader)
            2 -> participant = ParticipantInfo.ADAPTER.decode(reader)
            // Repeated tags append instead of assign, so three tag-3 records produce a
            // three-element list in input order.
            3 -> other_participants.add(ParticipantInfo.ADAPTER.decode(reader))
            4 -> server_version = ProtoAdapter.STRING.decode(reader)
            5 -> ice_servers.add(ICEServer.ADAPTER.decode(reader))
            6 -> subscriber_primary = ProtoAdapter.BOOL.decode(reader)
            7 -> alternative_url = ProtoAdapter.STRING.decode(reader)
            8 -> client_configuration = ClientConfiguration.ADAPTER.decode(reader)
            9 -> server_region = ProtoAdapter.STRING.decode(reader)
            10 -> ping_timeout = ProtoAdapter.INT32.decode(reader)
            11 -> ping_interval = ProtoAdapter.INT32.decode(reader)
            12 -> server_info = ServerInfo.ADAPTER.decode(reader)
            13 -> sif_trailer = ProtoAdapter.BYTES.decode(reader)
            14 -> enabled_publish_codecs.add(Codec.ADAPTER.decode(reader))
            15 -> fast_publish = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // The mutable lists filled above go through the constructor, which stores them via
        // immutableCopyOf.
        return JoinResponse(
          room = room,
          participant = participant,
          other_participants = other_participants,
          server_version = server_version,
          ice_servers = ice_servers,
          subscriber_primary = subscriber_primary,
          alternative_url = alternative_url,
          client_configuration = client_configuration,
          server_region = server_region,
          ping_timeout = ping_timeout,
          ping_interval = ping_interval,
          server_info = server_info,
          sif_trailer = sif_trailer,
          enabled_publish_codecs = enabled_publish_codecs,
          fast_publish = fast_publish,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into every nested message and list element through their own adapters,
      // leaves the string, numeric, boolean and byte fields unchanged, and clears unknownFields,
      // whose contents this adapter cannot inspect.
      override fun redact(value: JoinResponse): JoinResponse = value.copy(
        room = value.room?.let(Room.ADAPTER::redact),
        participant = value.participant?.let(ParticipantInfo.ADAPTER::redact),
        other_participants =
            value.other_participants.redactElements(ParticipantInfo.ADAPTER),
        ice_servers = value.ice_servers.redactElements(ICEServer.ADAPTER),
        client_configuration = value.client_configuration?.let(ClientConfiguration.ADAPTER::redact),
        server_info = value.server_info?.let(ServerInfo.ADAPTER::redact),
        enabled_publish_codecs = value.enabled_publish_codecs.redactElements(Codec.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
