/*
 * Defines the participant permission message and the Wire protobuf adapter that converts it to and
 * from the protobuf binary form. The constructor takes nine booleans, one list of track sources
 * and the raw bytes of fields this class does not recognize. The companion ADAPTER sizes, writes,
 * reads and redacts instances, and the Message base class is given that adapter. A boolean left at
 * false is never written, so an absent field and a false field decode to the same value. Bytes for
 * unrecognized tags are kept in unknownFields and written back out, so they survive decode and
 * re-encode.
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
import com.squareup.wire.`internal`.immutableCopyOf
import okio.ByteString

/**
 * Every boolean defaults to false and is left out of the encoding when false. can_publish_sources
 * is a plain parameter rather than a property, so the stored property can be built from it in the
 * class body.
 */
class ParticipantPermission(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canSubscribe",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val can_subscribe: Boolean = false,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canPublish",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val can_publish: Boolean = false,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canPublishData",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val can_publish_data: Boolean = false,
    can_publish_sources: List<TrackSource> = emptyList(),
    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    val hidden: Boolean = false,
    @Deprecated(message = "recorder is deprecated")
    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    val recorder: Boolean = false,
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canUpdateMetadata",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    val can_update_metadata: Boolean = false,
    @Deprecated(message = "agent is deprecated")
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    val agent: Boolean = false,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canSubscribeMetrics",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 8,
    )
    val can_subscribe_metrics: Boolean = false,
    @field:WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "canManageAgentSession",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 9,
    )
    val can_manage_agent_session: Boolean = false,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ParticipantPermission, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
      tag = 9,
      adapter = "livekit.TrackSource#ADAPTER",
      jsonName = "canPublishSources",
      label = WireField.Label.REPEATED,
      schemaIndex = 3,
  )
  // Stores the result of immutableCopyOf, called with the field name and the constructor argument,
  // rather than the caller's list as passed in. copy goes through the constructor, so it takes
  // this same path.
  val can_publish_sources: List<TrackSource> =
      immutableCopyOf("can_publish_sources", can_publish_sources)

  @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
  )
  // Always throws AssertionError. The HIDDEN deprecation level keeps Kotlin code from calling it
  // at all, so a changed instance is made with copy.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Two instances are equal only when their unknownFields bytes and all ten fields match. The list
  // comparison checks elements in order, so the same sources in a different order are not equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ParticipantPermission) return false
    if (unknownFields != other.unknownFields) return false
    if (can_subscribe != other.can_subscribe) return false
    if (can_publish != other.can_publish) return false
    if (can_publish_data != other.can_publish_data) return false
    if (can_publish_sources != other.can_publish_sources) return false
    if (hidden != other.hidden) return false
    if (recorder != other.recorder) return false
    if (can_update_metadata != other.can_update_metadata) return false
    if (agent != other.agent) return false
    if (can_subscribe_metrics != other.can_subscribe_metrics) return false
    if (can_manage_agent_session != other.can_manage_agent_session) return false
    return true
  }

  // The result is cached in the inherited hashCode field, with 0 meaning not yet computed. A
  // message whose hash works out to exactly 0 is computed again on each call. Each step multiplies
  // by 37 and adds the next field's hash, in constructor order. For example, a running value r
  // with can_subscribe true becomes r*37 plus Boolean true's hash, 1231.
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + can_subscribe.hashCode()
      result = result * 37 + can_publish.hashCode()
      result = result * 37 + can_publish_data.hashCode()
      result = result * 37 + can_publish_sources.hashCode()
      result = result * 37 + hidden.hashCode()
      result = result * 37 + recorder.hashCode()
      result = result * 37 + can_update_metadata.hashCode()
      result = result * 37 + agent.hashCode()
      result = result * 37 + can_subscribe_metrics.hashCode()
      result = result * 37 + can_manage_agent_session.hashCode()
      hashCode = result
    }
    return result
  }

  // The booleans are always printed, including false ones. can_publish_sources is left out when
  // empty, so the all-default message prints as ParticipantPermission{can_subscribe=false,
  // can_publish=false, ...} with no list entry. unknownFields is never printed.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """can_subscribe=$can_subscribe"""
    result += """can_publish=$can_publish"""
    result += """can_publish_data=$can_publish_data"""
    if (can_publish_sources.isNotEmpty()) result +=
        """can_publish_sources=$can_publish_sources"""
    result += """hidden=$hidden"""
    result += """recorder=$recorder"""
    result += """can_update_metadata=$can_update_metadata"""
    result += """agent=$agent"""
    result += """can_subscribe_metrics=$can_subscribe_metrics"""
    result += """can_manage_agent_session=$can_manage_agent_session"""
    return result.joinToString(prefix = "ParticipantPermission{", separator = ", ", postfix = "}")
  }

  // Any argument not given keeps this instance's value, and the new instance is built through the
  // constructor.
  fun copy(
    can_subscribe: Boolean = this.can_subscribe,
    can_publish: Boolean = this.can_publish,
    can_publish_data: Boolean = this.can_publish_data,
    can_publish_sources: List<TrackSource> = this.can_publish_sources,
    hidden: Boolean = this.hidden,
    recorder: Boolean = this.recorder,
    can_update_metadata: Boolean = this.can_update_metadata,
    agent: Boolean = this.agent,
    can_subscribe_metrics: Boolean = this.can_subscribe_metrics,
    can_manage_agent_session: Boolean = this.can_manage_agent_session,
    unknownFields: ByteString = this.unknownFields,
  ): ParticipantPermission = ParticipantPermission(can_subscribe, can_publish, can_publish_data,
      can_publish_sources, hidden, recorder, can_update_metadata, agent, can_subscribe_metrics,
      can_manage_agent_session, unknownFields)

  companion object {
    // @JvmField exposes this as a static field to Java callers. The class header passes it to the
    // Message superclass.
    @JvmField
    val ADAPTER: ProtoAdapter<ParticipantPermission> = object :
        ProtoAdapter<ParticipantPermission>(
      FieldEncoding.LENGTH_DELIMITED, 
      ParticipantPermission::class, 
      "type.googleapis.com/livekit.ParticipantPermission", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Must agree byte for byte with both encode methods, because writers rely on it when they
      // length-prefix a nested message. The size starts at the size of the unknown bytes and adds
      // a field only when it is true. For example, can_subscribe true with nothing else set gives
      // 2 bytes: one tag byte for tag 1 and one value byte.
      override fun encodedSize(`value`: ParticipantPermission): Int {
        var size = value.unknownFields.size
        if (value.can_subscribe != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
            value.can_subscribe)
        if (value.can_publish != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2,
            value.can_publish)
        if (value.can_publish_data != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
            value.can_publish_data)
        // The list is added without a guard because an empty list adds nothing. Tag 9 comes
        // between tags 3 and 7 because the fields follow schemaIndex order, not tag order.
        size += TrackSource.ADAPTER.asRepeated().encodedSizeWithTag(9, value.can_publish_sources)
        if (value.hidden != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.hidden)
        if (value.recorder != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.recorder)
        if (value.can_update_metadata != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(10,
            value.can_update_metadata)
        if (value.agent != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(11, value.agent)
        if (value.can_subscribe_metrics != false) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(12, value.can_subscribe_metrics)
        if (value.can_manage_agent_session != false) size +=
            ProtoAdapter.BOOL.encodedSizeWithTag(13, value.can_manage_agent_session)
        return size
      }

      // Writes the true booleans and each list element with its own tag in schemaIndex order, then
      // appends the unknown bytes last.
      override fun encode(writer: ProtoWriter, `value`: ParticipantPermission) {
        if (value.can_subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
            value.can_subscribe)
        if (value.can_publish != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_publish)
        if (value.can_publish_data != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.can_publish_data)
        TrackSource.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.can_publish_sources)
        if (value.hidden != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.hidden)
        if (value.recorder != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.recorder)
        if (value.can_update_metadata != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10,
            value.can_update_metadata)
        if (value.agent != false) ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.agent)
        if (value.can_subscribe_metrics != false) ProtoAdapter.BOOL.encodeWithTag(writer, 12,
            value.can_subscribe_metrics)
        if (value.can_manage_agent_session != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13,
            value.can_manage_agent_session)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from the end backward, so the calls run in exactly
      // the opposite order of the forward encode. That gives the same bytes, with the unknown
      // fields still at the end. Adding a field means adding it to both methods, in mirrored
      // positions.
      override fun encode(writer: ReverseProtoWriter, `value`: ParticipantPermission) {
        writer.writeBytes(value.unknownFields)
        if (value.can_manage_agent_session != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13,
            value.can_manage_agent_session)
        if (value.can_subscribe_metrics != false) ProtoAdapter.BOOL.encodeWithTag(writer, 12,
            value.can_subscribe_metrics)
        if (value.agent != false) ProtoAdapter.BOOL.encodeWithTag(writer, 11, value.agent)
        if (value.can_update_metadata != false) ProtoAdapter.BOOL.encodeWithTag(writer, 10,
            value.can_update_metadata)
        if (value.recorder != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.recorder)
        if (value.hidden != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.hidden)
        TrackSource.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.can_publish_sources)
        if (value.can_publish_data != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.can_publish_data)
        if (value.can_publish != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.can_publish)
        if (value.can_subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
            value.can_subscribe)
      }

      // Each local starts at its default, so a field missing from the input stays false or empty.
      // If a boolean tag appears more than once, the last value read wins. Every occurrence of tag
      // 9 adds to the same list.
      override fun decode(reader: ProtoReader): ParticipantPermission {
        var can_subscribe: Boolean = false
        var can_publish: Boolean = false
        var can_publish_data: Boolean = false
        val can_publish_sources = mutableListOf<TrackSource>()
        var hidden: Boolean = false
        var recorder: Boolean = false
        var can_update_metadata: Boolean = false
        var agent: Boolean = false
        var can_subscribe_metrics: Boolean = false
        var can_manage_agent_session: Boolean = false
        // forEachTag returns the bytes gathered by readUnknownField and addUnknownField, and these
        // become unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> can_subscribe = ProtoAdapter.BOOL.decode(reader)
            2 -> can_publish = ProtoAdapter.BOOL.decode(reader)
            3 -> can_publish_data = ProtoAdapter.BOOL.decode(reader)
            7 -> hidden = ProtoAdapter.BOOL.decode(reader)
            8 -> recorder = ProtoAdapter.BOOL.decode(reader)
            // When a tag 9 number has no TrackSource constant, decoding does not fail. The raw
            // number is kept as an unknown varint under tag 9, so a later encode writes it back
            // out.
            9 -> try {
              TrackSource.ADAPTER.tryDecode(reader, can_publish_sources)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            10 -> can_update_metadata = ProtoAdapter.BOOL.decode(reader)
            11 -> agent = ProtoAdapter.BOOL.decode(reader)
            12 -> can_subscribe_metrics = ProtoAdapter.BOOL.decode(reader)
            13 -> can_manage_agent_session = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ParticipantPermission(
          can_subscribe = can_subscribe,
          can_publish = can_publish,
          can_publish_data = can_publish_data,
          can_publish_sources = can_publish_sources,
          hidden = hidden,
          recorder = recorder,
          can_update_metadata = can_update_metadata,
          agent = agent,
          can_subscribe_metrics = can_subscribe_metrics,
          can_manage_agent_session = can_manage_agent_session,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is cleared. No field here is marked for redaction, so every permission
      // value passes through unchanged.
      override fun redact(`value`: ParticipantPermission): ParticipantPermission = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed at 0 for Java serialization of instances.
    private const val serialVersionUID: Long = 0L
  }
}
