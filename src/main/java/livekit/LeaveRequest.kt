/*
 * Defines a proto3 message telling a client to leave: whether it may reconnect, why it is leaving,
 * which action to take, and optional region settings. Bytes the decoder does not recognise are
 * kept in unknownFields so they survive a decode and re-encode. The companion ADAPTER does all the
 * wire work: it computes the size, encodes forwards or in reverse, decodes, and redacts. Each
 * field equal to its default is left off the wire, so a default value and an absent field decode
 * to the same instance.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import okio.ByteString

/**
 * Instances are immutable, so use copy to get a changed value.
 */
class LeaveRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "canReconnect",
    schemaIndex = 0,
  )
  val can_reconnect: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "livekit.DisconnectReason#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val reason: DisconnectReason = DisconnectReason.UNKNOWN_REASON,
  @field:WireField(
    tag = 3,
    adapter = "livekit.LeaveRequest${'$'}Action#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  val action: Action = Action.DISCONNECT,
  @field:WireField(
    tag = 4,
    adapter = "livekit.RegionSettings#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val regions: RegionSettings? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LeaveRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, so copy is the only way to build a modified message.
   */
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields is compared too, so two messages with identical known fields but different
   * preserved unknown bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LeaveRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (can_reconnect != other.can_reconnect) return false
    if (reason != other.reason) return false
    if (action != other.action) return false
    if (regions != other.regions) return false
    return true
  }

  /**
   * The hash is cached in super.hashCode, with 0 meaning not yet computed, so a message whose real
   * hash is 0 recomputes it on every call. A null regions contributes 0 to the hash.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + can_reconnect.hashCode()
      result = result * 37 + reason.hashCode()
      result = result * 37 + action.hashCode()
      result = result * 37 + (regions?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """can_reconnect=$can_reconnect"""
    result += """reason=$reason"""
    result += """action=$action"""
    // Only regions is dropped when unset. The other three fields are printed even when they hold
    // their defaults.
    if (regions != null) result += """regions=$regions"""
    return result.joinToString(prefix = "LeaveRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    can_reconnect: Boolean = this.can_reconnect,
    reason: DisconnectReason = this.reason,
    action: Action = this.action,
    regions: RegionSettings? = this.regions,
    unknownFields: ByteString = this.unknownFields,
  ): LeaveRequest = LeaveRequest(can_reconnect, reason, action, regions, unknownFields)

  /**
   * The constructor value is the wire number. DISCONNECT(0) is the proto3 default and is therefore
   * never written.
   */
  enum class Action(
    override val value: Int,
  ) : WireEnum {
    DISCONNECT(0),
    RESUME(1),
    RECONNECT(2),
    ;

    companion object {
      /**
       * DISCONNECT is the identity value passed to the enum adapter.
       */
      @JvmField
      val ADAPTER: ProtoAdapter<Action> = object : EnumAdapter<Action>(
        Action::class,
        Syntax.PROTO_3,
        DISCONNECT
      ) {
        override fun fromValue(value: Int): Action? = Action.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): Action? = when (value) {
        0 -> DISCONNECT
        1 -> RESUME
        2 -> RECONNECT
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<LeaveRequest> = object : ProtoAdapter<LeaveRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      LeaveRequest::class, 
      "type.googleapis.com/livekit.LeaveRequest", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // This must count exactly what encode writes. For example, can_reconnect = true adds 2
      // bytes: one key byte for tag 1 varint (1<<3|0 = 8) and one byte for the value. An
      // all-default message with no unknown fields has size 0.
      override fun encodedSize(value: LeaveRequest): Int {
        var size = value.unknownFields.size
        if (value.can_reconnect != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.can_reconnect)
        if (value.reason != DisconnectReason.UNKNOWN_REASON) size += DisconnectReason.ADAPTER.encodedSizeWithTag(2, value.reason)
        if (value.action != LeaveRequest.Action.DISCONNECT) size += LeaveRequest.Action.ADAPTER.encodedSizeWithTag(3, value.action)
        if (value.regions != null) size += RegionSettings.ADAPTER.encodedSizeWithTag(4, value.regions)
        return size
      }

      override fun encode(writer: ProtoWriter, value: LeaveRequest) {
        if (value.can_reconnect != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_reconnect)
        if (value.reason != DisconnectReason.UNKNOWN_REASON) DisconnectReason.ADAPTER.encodeWithTag(writer, 2, value.reason)
        if (value.action != LeaveRequest.Action.DISCONNECT) LeaveRequest.Action.ADAPTER.encodeWithTag(writer, 3, value.action)
        if (value.regions != null) RegionSettings.ADAPTER.encodeWithTag(writer, 4, value.regions)
        // Unknown fields go after the known ones, so data this code did not understand is still
        // present when the message is re-sent.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are written in the opposite
      // order: unknownFields first, tag 1 last. The resulting bytes match the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: LeaveRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.regions != null) RegionSettings.ADAPTER.encodeWithTag(writer, 4, value.regions)
        if (value.action != LeaveRequest.Action.DISCONNECT) LeaveRequest.Action.ADAPTER.encodeWithTag(writer, 3, value.action)
        if (value.reason != DisconnectReason.UNKNOWN_REASON) DisconnectReason.ADAPTER.encodeWithTag(writer, 2, value.reason)
        if (value.can_reconnect != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.can_reconnect)
      }

      // Decoding starts from the defaults and overwrites on each tag seen, so if a tag repeats,
      // the last occurrence wins.
      override fun decode(reader: ProtoReader): LeaveRequest {
        var can_reconnect: Boolean = false
        var reason: DisconnectReason = DisconnectReason.UNKNOWN_REASON
        var action: LeaveRequest.Action = LeaveRequest.Action.DISCONNECT
        var regions: RegionSettings? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> can_reconnect = ProtoAdapter.BOOL.decode(reader)
            2 -> try {
              reason = DisconnectReason.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An enum number this code does not know is stored as a varint unknown field instead
              // of failing, and reason keeps its earlier value.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> try {
              action = LeaveRequest.Action.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            4 -> regions = RegionSettings.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LeaveRequest(
          can_reconnect = can_reconnect,
          reason = reason,
          action = action,
          regions = regions,
          unknownFields = unknownFields
        )
      }

      // Redacts the nested regions through its own adapter and drops unknown fields. The scalar
      // and enum fields are left unchanged.
      override fun redact(value: LeaveRequest): LeaveRequest = value.copy(
        regions = value.regions?.let(RegionSettings.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
