/*
 * Holds one chosen test scenario out of nine mutually exclusive options and converts it to and
 * from the protobuf wire format. The constructor's check allows at most one option to be non-null,
 * so a caller picks a scenario by setting exactly one field, or none for an empty message. The
 * companion ADAPTER sizes, writes and reads the message. Decode gathers each tag into a local and
 * then builds through the constructor, so decoded data passes the same one-of check. Unrecognized
 * tags and unrecognized protocol numbers are kept in unknownFields, which equals, hashCode and
 * both encoders carry through.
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
import com.squareup.wire.internal.countNonNull
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Every option is nullable with a null default, and null means not chosen; for the Boolean options
 * false is still a choice, distinct from null, and is written to the wire like any other value.
 */
class SimulateScenario(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    oneofName = "scenario",
    jsonName = "speakerUpdate",
    schemaIndex = 0
  )
  val speaker_update: Int? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    jsonName = "nodeFailure",
    schemaIndex = 1
  )
  val node_failure: Boolean? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    schemaIndex = 2
  )
  val migration: Boolean? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    jsonName = "serverLeave",
    schemaIndex = 3
  )
  val server_leave: Boolean? = null,
  @field:WireField(
    tag = 5,
    adapter = "livekit.CandidateProtocol#ADAPTER",
    oneofName = "scenario",
    jsonName = "switchCandidateProtocol",
    schemaIndex = 4
  )
  val switch_candidate_protocol: CandidateProtocol? = null,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    oneofName = "scenario",
    jsonName = "subscriberBandwidth",
    schemaIndex = 5
  )
  val subscriber_bandwidth: Long? = null,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    jsonName = "disconnectSignalOnResume",
    schemaIndex = 6
  )
  val disconnect_signal_on_resume: Boolean? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    jsonName = "disconnectSignalOnResumeNoMessages",
    schemaIndex = 7
  )
  val disconnect_signal_on_resume_no_messages: Boolean? = null,
  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    oneofName = "scenario",
    jsonName = "leaveRequestFullReconnect",
    schemaIndex = 8
  )
  val leave_request_full_reconnect: Boolean? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SimulateScenario, Nothing>(ADAPTER, unknownFields) {
  init {
    // countNonNull counts the arguments that are not null; with two options set, for example
    // migration = true and server_leave = false, the count is 2 and require throws
    // IllegalArgumentException with the message below.
    require(countNonNull(speaker_update, node_failure, migration, server_leave,
        switch_candidate_protocol, subscriber_bandwidth, disconnect_signal_on_resume,
        disconnect_signal_on_resume_no_messages, leave_request_full_reconnect) <= 1) {
      "At most one of speaker_update, node_failure, migration, server_leave, switch_candidate_protocol, subscriber_bandwidth, disconnect_signal_on_resume, disconnect_signal_on_resume_no_messages, leave_request_full_reconnect may be non-null"
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  // Hidden from Kotlin callers and always throws; instances are made with the constructor or copy
  // instead.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Compares unknownFields first, then each option, so two messages holding the same scenario but
  // carrying different unrecognized bytes are not equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SimulateScenario) return false
    if (unknownFields != other.unknownFields) return false
    if (speaker_update != other.speaker_update) return false
    if (node_failure != other.node_failure) return false
    if (migration != other.migration) return false
    if (server_leave != other.server_leave) return false
    if (switch_candidate_protocol != other.switch_candidate_protocol) return false
    if (subscriber_bandwidth != other.subscriber_bandwidth) return false
    if (disconnect_signal_on_resume != other.disconnect_signal_on_resume) return false
    if (disconnect_signal_on_resume_no_messages != other.disconnect_signal_on_resume_no_messages) return false
    if (leave_request_full_reconnect != other.leave_request_full_reconnect) return false
    return true
  }

  override fun hashCode(): Int {
    // Reads the value cached by the Message base; 0 means not yet computed, so a result that
    // happens to be 0 is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null option hashes as 0 through the nullable hashCode extension, so each absent field
      // still shifts the running total through the multiply by 37.
      result = result * 37 + speaker_update.hashCode()
      result = result * 37 + node_failure.hashCode()
      result = result * 37 + migration.hashCode()
      result = result * 37 + server_leave.hashCode()
      result = result * 37 + switch_candidate_protocol.hashCode()
      result = result * 37 + subscriber_bandwidth.hashCode()
      result = result * 37 + disconnect_signal_on_resume.hashCode()
      result = result * 37 + disconnect_signal_on_resume_no_messages.hashCode()
      result = result * 37 + leave_request_full_reconnect.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Lists only the non-null options, so migration = true gives SimulateScenario{migration=true}
    // and an empty message gives SimulateScenario{}; unknownFields are never shown.
    val result = mutableListOf<String>()
    if (speaker_update != null) result += """speaker_update=$speaker_update"""
    if (node_failure != null) result += """node_failure=$node_failure"""
    if (migration != null) result += """migration=$migration"""
    if (server_leave != null) result += """server_leave=$server_leave"""
    if (switch_candidate_protocol != null) result +=
        """switch_candidate_protocol=$switch_candidate_protocol"""
    if (subscriber_bandwidth != null) result += """subscriber_bandwidth=$subscriber_bandwidth"""
    if (disconnect_signal_on_resume != null) result +=
        """disconnect_signal_on_resume=$disconnect_signal_on_resume"""
    if (disconnect_signal_on_resume_no_messages != null) result +=
        """disconnect_signal_on_resume_no_messages=$disconnect_signal_on_resume_no_messages"""
    if (leave_request_full_reconnect != null) result +=
        """leave_request_full_reconnect=$leave_request_full_reconnect"""
    return result.joinToString(prefix = "SimulateScenario{", separator = ", ", postfix = "}")
  }

  // Builds a new instance through the constructor, so the one-of check runs again: copy(migration
  // = true) on a message whose speaker_update is 5 throws, and switching scenario means passing
  // null for the old option as well.
  fun copy(
    speaker_update: Int? = this.speaker_update,
    node_failure: Boolean? = this.node_failure,
    migration: Boolean? = this.migration,
    server_leave: Boolean? = this.server_leave,
    switch_candidate_protocol: CandidateProtocol? = this.switch_candidate_protocol,
    subscriber_bandwidth: Long? = this.subscriber_bandwidth,
    disconnect_signal_on_resume: Boolean? = this.disconnect_signal_on_resume,
    disconnect_signal_on_resume_no_messages: Boolean? = this.disconnect_signal_on_resume_no_messages,
    leave_request_full_reconnect: Boolean? = this.leave_request_full_reconnect,
    unknownFields: ByteString = this.unknownFields
  ): SimulateScenario = SimulateScenario(speaker_update, node_failure, migration, server_leave,
      switch_candidate_protocol, subscriber_bandwidth, disconnect_signal_on_resume,
      disconnect_signal_on_resume_no_messages, leave_request_full_reconnect, unknownFields)

  companion object {
    // Single shared adapter, handed to the Message base by the constructor; LENGTH_DELIMITED is
    // how an instance is framed when it is embedded as a field of another message.
    @JvmField
    val ADAPTER: ProtoAdapter<SimulateScenario> = object : ProtoAdapter<SimulateScenario>(
      FieldEncoding.LENGTH_DELIMITED, 
      SimulateScenario::class, 
      "type.googleapis.com/livekit.SimulateScenario", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: SimulateScenario): Int {
        // Starts from the raw unknownFields length, then adds each option; encodedSizeWithTag
        // gives 0 for null, so only the chosen option counts. For node_failure = false that is one
        // key byte plus one value byte, 2 in total; for speaker_update = 300 it is one key byte
        // plus a two-byte varint, 3.
        var size = value.unknownFields.size
        // A negative speaker_update is sign-extended by INT32 to a ten-byte varint, so it costs 11
        // bytes with its key.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.speaker_update)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.node_failure)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.migration)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.server_leave)
        size += CandidateProtocol.ADAPTER.encodedSizeWithTag(5, value.switch_candidate_protocol)
        size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.subscriber_bandwidth)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.disconnect_signal_on_resume)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.disconnect_signal_on_resume_no_messages)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(9, value.leave_request_full_reconnect)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SimulateScenario) {
        // Writes in ascending tag order; encodeWithTag skips null options, and the unrecognized
        // bytes go last.
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.speaker_update)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.node_failure)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.migration)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.server_leave)
        CandidateProtocol.ADAPTER.encodeWithTag(writer, 5, value.switch_candidate_protocol)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.subscriber_bandwidth)
        ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.disconnect_signal_on_resume)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.disconnect_signal_on_resume_no_messages)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.leave_request_full_reconnect)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: SimulateScenario) {
        // ReverseProtoWriter fills its output back to front, so unknownFields are written first
        // and tags run from 9 down to 1; the finished bytes come out in the same order as the
        // forward encoder's.
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.leave_request_full_reconnect)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.disconnect_signal_on_resume_no_messages)
        ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.disconnect_signal_on_resume)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.subscriber_bandwidth)
        CandidateProtocol.ADAPTER.encodeWithTag(writer, 5, value.switch_candidate_protocol)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.server_leave)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.migration)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.node_failure)
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.speaker_update)
      }

      override fun decode(reader: ProtoReader): SimulateScenario {
        // Each option starts null and stays null unless its tag appears in the stream.
        var speaker_update: Int? = null
        var node_failure: Boolean? = null
        var migration: Boolean? = null
        var server_leave: Boolean? = null
        var switch_candidate_protocol: CandidateProtocol? = null
        var subscriber_bandwidth: Long? = null
        var disconnect_signal_on_resume: Boolean? = null
        var disconnect_signal_on_resume_no_messages: Boolean? = null
        var leave_request_full_reconnect: Boolean? = null
        // forEachTag runs the block once per field in the stream and returns the bytes of every
        // field passed to readUnknownField or addUnknownField; a tag seen twice keeps its last
        // decoded value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> speaker_update = ProtoAdapter.INT32.decode(reader)
            2 -> node_failure = ProtoAdapter.BOOL.decode(reader)
            3 -> migration = ProtoAdapter.BOOL.decode(reader)
            4 -> server_leave = ProtoAdapter.BOOL.decode(reader)
            // When the protocol number is not one CandidateProtocol knows,
            // switch_candidate_protocol stays null, and the number is re-added under tag 5 as a
            // varint so that encoding the result writes it back out.
            5 -> try {
              switch_candidate_protocol = CandidateProtocol.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // Unknown enum values are kept as unknown fields
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            6 -> subscriber_bandwidth = ProtoAdapter.INT64.decode(reader)
            7 -> disconnect_signal_on_resume = ProtoAdapter.BOOL.decode(reader)
            8 -> disconnect_signal_on_resume_no_messages = ProtoAdapter.BOOL.decode(reader)
            9 -> leave_request_full_reconnect = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Passing every local to the constructor applies the one-of check, so a stream that
        // carries two different scenario tags makes decode throw IllegalArgumentException instead
        // of returning.
        return SimulateScenario(
          speaker_update = speaker_update,
          node_failure = node_failure,
          migration = migration,
          server_leave = server_leave,
          switch_candidate_protocol = switch_candidate_protocol,
          subscriber_bandwidth = subscriber_bandwidth,
          disconnect_signal_on_resume = disconnect_signal_on_resume,
          disconnect_signal_on_resume_no_messages = disconnect_signal_on_resume_no_messages,
          leave_request_full_reconnect = leave_request_full_reconnect,
          unknownFields = unknownFields
        )
      }

      // Clears only unknownFields; every scenario option is kept as it is, since none of the field
      // annotations marks one for redaction.
      override fun redact(value: SimulateScenario): SimulateScenario = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed serialization version number for this class.
    private const val serialVersionUID: Long = 0L
  }
}
