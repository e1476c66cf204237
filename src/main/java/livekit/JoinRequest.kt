/*
 * JoinRequest is an immutable proto3 message, and its companion ADAPTER converts it to and from
 * protobuf bytes using Wire. Encoding skips any scalar field that holds its proto3 default and any
 * message field that is null. Decoding starts every field at its default and loops over the tags
 * in the input. Tags it doesn't recognise, and reconnect_reason numbers it can't map, are kept in
 * unknownFields, so re-encoding writes them back out. equals, hashCode and toString read the same
 * fields, and copy and redact build new instances through the constructor rather than changing an
 * existing one.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoAdapter.Companion.BOOL
import com.squareup.wire.ProtoAdapter.Companion.STRING
import com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import livekit.ReconnectReason.RR_UNKNOWN
import okio.ByteString

/**
 * Every property-level field uses OMIT_IDENTITY, so a field at its default value (empty string,
 * false, RR_UNKNOWN or null) is absent on the wire and cannot be told apart from one never set.
 * The two collection parameters have no annotation here because the class body redeclares them as
 * properties.
 */
class JoinRequest(
    @field:WireField(
        tag = 1,
        adapter = "livekit.ClientInfo#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "clientInfo",
        schemaIndex = 0,
    )
    public val client_info: ClientInfo? = null,
    @field:WireField(
        tag = 2,
        adapter = "livekit.ConnectionSettings#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "connectionSettings",
        schemaIndex = 1,
    )
    public val connection_settings: ConnectionSettings? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    public val metadata: String = "",
    participant_attributes: Map<String, String> = emptyMap(),
    add_track_requests: List<AddTrackRequest> = emptyList(),
    @field:WireField(
        tag = 6,
        adapter = "livekit.SessionDescription#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "publisherOffer",
        schemaIndex = 5,
    )
    public val publisher_offer: SessionDescription? = null,
    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    public val reconnect: Boolean = false,
    @field:WireField(
        tag = 8,
        adapter = "livekit.ReconnectReason#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "reconnectReason",
        schemaIndex = 7,
    )
    public val reconnect_reason: ReconnectReason = RR_UNKNOWN,
    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "participantSid",
        schemaIndex = 8,
    )
    public val participant_sid: String = "",
    @field:WireField(
        tag = 10,
        adapter = "livekit.SyncState#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "syncState",
        schemaIndex = 9,
    )
    public val sync_state: SyncState? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<JoinRequest, Nothing>(ADAPTER, unknownFields) {
  // Tag 4 is a proto map<string, string>. The constructor parameter of the same name is passed
  // through immutableCopyOf, so a caller who later changes their own map does not change this
  // message.
  @field:WireField(
      tag = 4,
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "participantAttributes",
      schemaIndex = 3,
  )
  public val participant_attributes: Map<String, String> =
      immutableCopyOf("participant_attributes", participant_attributes)

  // Tag 5 is a repeated message field whose list order matches the order the elements were decoded
  // or supplied in. Like the map, it is stored as an immutable copy of the constructor argument.
  @field:WireField(
      tag = 5,
      adapter = "livekit.AddTrackRequest#ADAPTER",
      label = WireField.Label.REPEATED,
      jsonName = "addTrackRequests",
      schemaIndex = 4,
  )
  public val add_track_requests: List<AddTrackRequest> =
      immutableCopyOf("add_track_requests", add_track_requests)

  @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
  )
  // Calling newBuilder always throws, and the HIDDEN level keeps it out of Kotlin callers' reach.
  // To get a changed instance, use copy.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // unknownFields is part of equality. Two messages with identical known fields are unequal if one
  // was decoded from input carrying extra tags or an unmapped reconnect_reason number.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is JoinRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (client_info != other.client_info) return false
    if (connection_settings != other.connection_settings) return false
    if (metadata != other.metadata) return false
    if (participant_attributes != other.participant_attributes) return false
    if (add_track_requests != other.add_track_requests) return false
    if (publisher_offer != other.publisher_offer) return false
    if (reconnect != other.reconnect) return false
    if (reconnect_reason != other.reconnect_reason) return false
    if (participant_sid != other.participant_sid) return false
    if (sync_state != other.sync_state) return false
    return true
  }

  // The hash is cached in the base class's hashCode slot, where 0 means "not computed yet". A
  // result that is itself 0 is therefore recomputed on every call, which is still correct. Each
  // field folds in as result * 37 + field hash, in declaration order, with null message fields
  // counted as 0.
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (client_info?.hashCode() ?: 0)
      result = result * 37 + (connection_settings?.hashCode() ?: 0)
      result = result * 37 + metadata.hashCode()
      result = result * 37 + participant_attributes.hashCode()
      result = result * 37 + add_track_requests.hashCode()
      result = result * 37 + (publisher_offer?.hashCode() ?: 0)
      result = result * 37 + reconnect.hashCode()
      result = result * 37 + reconnect_reason.hashCode()
      result = result * 37 + participant_sid.hashCode()
      result = result * 37 + (sync_state?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  // Null message fields and empty collections are left out of the output. metadata, reconnect,
  // reconnect_reason and participant_sid are always printed, and both strings go through sanitize
  // before they are added.
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (client_info != null) result += """client_info=$client_info"""
    if (connection_settings != null) result += """connection_settings=$connection_settings"""
    result += """metadata=${sanitize(metadata)}"""
    if (participant_attributes.isNotEmpty()) result += """participant_attributes=$participant_attributes"""
    if (add_track_requests.isNotEmpty()) result += """add_track_requests=$add_track_requests"""
    if (publisher_offer != null) result += """publisher_offer=$publisher_offer"""
    result += """reconnect=$reconnect"""
    result += """reconnect_reason=$reconnect_reason"""
    result += """participant_sid=${sanitize(participant_sid)}"""
    if (sync_state != null) result += """sync_state=$sync_state"""
    return result.joinToString(prefix = "JoinRequest{", separator = ", ", postfix = "}")
  }

  // Any argument left out keeps this instance's value. The result goes through the constructor, so
  // the map and list are copied again and the new message shares no mutable state with the caller.
  fun copy(
    client_info: ClientInfo? = this.client_info,
    connection_settings: ConnectionSettings? = this.connection_settings,
    metadata: String = this.metadata,
    participant_attributes: Map<String, String> = this.participant_attributes,
    add_track_requests: List<AddTrackRequest> = this.add_track_requests,
    publisher_offer: SessionDescription? = this.publisher_offer,
    reconnect: Boolean = this.reconnect,
    reconnect_reason: ReconnectReason = this.reconnect_reason,
    participant_sid: String = this.participant_sid,
    sync_state: SyncState? = this.sync_state,
    unknownFields: ByteString = this.unknownFields,
  ): JoinRequest = JoinRequest(client_info, connection_settings, metadata, participant_attributes,
      add_track_requests, publisher_offer, reconnect, reconnect_reason, participant_sid, sync_state,
      unknownFields)

  public companion object {
    // This is a LENGTH_DELIMITED proto3 adapter, registered under the type URL and the source file
    // livekit_rtc.proto given here. The encoding, decoding and redaction of JoinRequest all go
    // through this single instance.
    @JvmField
    public val ADAPTER: ProtoAdapter<JoinRequest> = object : ProtoAdapter<JoinRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      JoinRequest::class, 
      "type.googleapis.com/livekit.JoinRequest", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // The map adapter is built once, on first use, and then reused. Each map entry goes on the
      // wire as its own tag-4 record holding a nested key/value pair.
      private val participantAttributesAdapter: ProtoAdapter<Map<String, String>> by lazy {
        ProtoAdapter.newMapAdapter(STRING, STRING)
      }

      // The size computed here must match the bytes that encode writes exactly, because writers
      // size the length prefix from it. For that reason the same default checks appear in both
      // methods. Wire's encodedSizeWithTag contributes 0 for a null message field.
      override fun encodedSize(`value`: JoinRequest): Int {
        var size = value.unknownFields.size
        size += ClientInfo.ADAPTER.encodedSizeWithTag(1, value.client_info)
        size += ConnectionSettings.ADAPTER.encodedSizeWithTag(2, value.connection_settings)
        // Strings and scalars at their proto3 default add no bytes at all. For example, reconnect
        // = true adds 2 bytes: one tag byte, (7 << 3) | 0 = 56, and one varint byte holding 1.
        if (value.metadata != "") size += STRING.encodedSizeWithTag(3, value.metadata)
        size += participantAttributesAdapter.encodedSizeWithTag(4, value.participant_attributes)
        size += AddTrackRequest.ADAPTER.asRepeated().encodedSizeWithTag(5, value.add_track_requests)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(6, value.publisher_offer)
        if (value.reconnect != false) size += BOOL.encodedSizeWithTag(7, value.reconnect)
        if (value.reconnect_reason != RR_UNKNOWN) size +=
            ReconnectReason.ADAPTER.encodedSizeWithTag(8, value.reconnect_reason)
        if (value.participant_sid != "") size += STRING.encodedSizeWithTag(9, value.participant_sid)
        size += SyncState.ADAPTER.encodedSizeWithTag(10, value.sync_state)
        return size
      }

      // The forward writer emits the fields in ascending tag order, skipping defaults and nulls
      // just as encodedSize does. The preserved unknown bytes come last, after the known fields.
      override fun encode(writer: ProtoWriter, `value`: JoinRequest) {
        ClientInfo.ADAPTER.encodeWithTag(writer, 1, value.client_info)
        ConnectionSettings.ADAPTER.encodeWithTag(writer, 2, value.connection_settings)
        if (value.metadata != "") STRING.encodeWithTag(writer, 3, value.metadata)
        participantAttributesAdapter.encodeWithTag(writer, 4, value.participant_attributes)
        AddTrackRequest.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.add_track_requests)
        SessionDescription.ADAPTER.encodeWithTag(writer, 6, value.publisher_offer)
        if (value.reconnect != false) BOOL.encodeWithTag(writer, 7, value.reconnect)
        if (value.reconnect_reason != RR_UNKNOWN) ReconnectReason.ADAPTER.encodeWithTag(writer, 8,
            value.reconnect_reason)
        if (value.participant_sid != "") STRING.encodeWithTag(writer, 9, value.participant_sid)
        SyncState.ADAPTER.encodeWithTag(writer, 10, value.sync_state)
        writer.writeBytes(value.unknownFields)
      }

      // A ReverseProtoWriter fills its buffer from the end, so the steps here are the exact
      // reverse of the forward encode. That makes both writers produce the same byte layout, with
      // unknownFields first in code but last in the output.
      override fun encode(writer: ReverseProtoWriter, `value`: JoinRequest) {
        writer.writeBytes(value.unknownFields)
        SyncState.ADAPTER.encodeWithTag(writer, 10, value.sync_state)
        if (value.participant_sid != "") STRING.encodeWithTag(writer, 9, value.participant_sid)
        if (value.reconnect_reason != RR_UNKNOWN) ReconnectReason.ADAPTER.encodeWithTag(writer, 8,
            value.reconnect_reason)
        if (value.reconnect != false) BOOL.encodeWithTag(writer, 7, value.reconnect)
        SessionDescription.ADAPTER.encodeWithTag(writer, 6, value.publisher_offer)
        AddTrackRequest.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.add_track_requests)
        participantAttributesAdapter.encodeWithTag(writer, 4, value.participant_attributes)
        if (value.metadata != "") STRING.encodeWithTag(writer, 3, value.metadata)
        ConnectionSettings.ADAPTER.encodeWithTag(writer, 2, value.connection_settings)
        ClientInfo.ADAPTER.encodeWithTag(writer, 1, value.client_info)
      }

      // Each local starts at the value the constructor would default to, so a field absent from
      // the input keeps that default. forEachTag returns the bytes of every tag passed to
      // readUnknownField or addUnknownField, and those bytes become unknownFields.
      override fun decode(reader: ProtoReader): JoinRequest {
        var client_info: ClientInfo? = null
        var connection_settings: ConnectionSettings? = null
        var metadata: String = ""
        val participant_attributes = mutableMapOf<String, String>()
        val add_track_requests = mutableListOf<AddTrackRequest>()
        var publisher_offer: SessionDescription? = null
        var reconnect: Boolean = false
        var reconnect_reason: ReconnectReason = RR_UNKNOWN
        var participant_sid: String = ""
        var sync_state: SyncState? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each occurrence overwrites client_info, so the last
            // one wins. Tags 2, 6 and 10 behave the same way.
            1 -> client_info = ClientInfo.ADAPTER.decode(reader)
            2 -> connection_settings = ConnectionSettings.ADAPTER.decode(reader)
            3 -> metadata = STRING.decode(reader)
            // Each tag-4 record decodes to a one-entry map that is merged into the accumulator. If
            // the same key appears again, the later value replaces the earlier one.
            4 -> participant_attributes.putAll(participantAttributesAdapter.decode(reader))
            // Each tag-5 record appends one AddTrackRequest, so three records produce a list of
            // three elements in input order.
            5 -> add_track_requests.add(AddTrackRequest.ADAPTER.decode(reader))
            6 -> publisher_offer = SessionDescription.ADAPTER.decode(reader)
            7 -> reconnect = BOOL.decode(reader)
            // A number with no ReconnectReason constant is not fatal. It is stored back as a
            // VARINT unknown field so it survives re-encoding, and reconnect_reason keeps its
            // previous value, which is RR_UNKNOWN if no earlier tag 8 was mapped.
            8 -> try {
              reconnect_reason = ReconnectReason.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            9 -> participant_sid = STRING.decode(reader)
            10 -> sync_state = SyncState.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // The mutable map and list built during decoding are handed to the constructor, which
        // stores immutable copies of them. That way no one holds a mutable reference into the
        // finished message.
        return JoinRequest(
          client_info = client_info,
          connection_settings = connection_settings,
          metadata = metadata,
          participant_attributes = participant_attributes,
          add_track_requests = add_track_requests,
          publisher_offer = publisher_offer,
          reconnect = reconnect,
          reconnect_reason = reconnect_reason,
          participant_sid = participant_sid,
          sync_state = sync_state,
          unknownFields = unknownFields
        )
      }

      // Nested messages are redacted by their own adapters, and every element of
      // add_track_requests is redacted too. unknownFields is dropped. metadata, participant_sid,
      // participant_attributes, reconnect and reconnect_reason are passed through unchanged.
      override fun redact(`value`: JoinRequest): JoinRequest = value.copy(
        client_info = value.client_info?.let(ClientInfo.ADAPTER::redact),
        connection_settings = value.connection_settings?.let(ConnectionSettings.ADAPTER::redact),
        add_track_requests = value.add_track_requests.redactElements(AddTrackRequest.ADAPTER),
        publisher_offer = value.publisher_offer?.let(SessionDescription.ADAPTER::redact),
        sync_state = value.sync_state?.let(SyncState.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    // This value is the serialization version id used when the message is serialized with Java
    // serialization.
    private const val serialVersionUID: Long = 0L
  }
}
