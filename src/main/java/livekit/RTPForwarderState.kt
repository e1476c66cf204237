/*
 * RTPForwarderState is an immutable proto3 message built on the Wire runtime. It holds forwarder
 * flags and counters, optional nested munger states and a list of sender report states. The
 * companion ADAPTER does all the wire work: decode reads tags into locals and calls the
 * constructor, while encodedSize and both encode methods skip scalars equal to their proto3
 * default. equals, hashCode and toString read the same fields, and hashCode caches its result in
 * the inherited hashCode field.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Scalars marked OMIT_IDENTITY are never written when they hold their default (false, 0 or 0L), so
 * a decoded default and an absent field cannot be told apart. vp8_munger belongs to the oneof
 * codec_munger, so it has no identity label and is handed to its adapter even when null. Wire's
 * encodeWithTag writes nothing for a null value.
 */
class RTPForwarderState(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val started: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    jsonName = "referenceLayerSpatial",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val reference_layer_spatial: Int = 0,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    jsonName = "preStartTime",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  val pre_start_time: Long = 0L,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "extFirstTimestamp",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val ext_first_timestamp: Long = 0L,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "dummyStartTimestampOffset",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 4,
  )
  val dummy_start_timestamp_offset: Long = 0L,
  @field:WireField(
    tag = 6,
    adapter = "livekit.RTPMungerState#ADAPTER",
    jsonName = "rtpMunger",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 5,
  )
  val rtp_munger: RTPMungerState? = null,
  @field:WireField(
    tag = 7,
    adapter = "livekit.VP8MungerState#ADAPTER",
    jsonName = "vp8Munger",
    oneofName = "codec_munger",
    schemaIndex = 6,
  )
  val vp8_munger: VP8MungerState? = null,
  sender_report_state: List<RTCPSenderReportState> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RTPForwarderState, Nothing>(ADAPTER, unknownFields) {
  // The annotation sits on this body property rather than the constructor parameter, because the
  // parameter is not a val and only feeds the copy below.
  @field:WireField(
    tag = 8,
    adapter = "livekit.RTCPSenderReportState#ADAPTER",
    jsonName = "senderReportState",
    label = WireField.Label.REPEATED,
    schemaIndex = 7,
  )
  // immutableCopyOf keeps the caller's list, such as decode's mutable list, from changing this
  // message after construction.
  val sender_report_state: List<RTCPSenderReportState> =
      immutableCopyOf("sender_report_state", sender_report_state)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // This method always throws, so Kotlin callers must use copy to derive a changed message.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Unknown fields take part in equality, so two messages with identical known fields but
  // different unrecognised bytes are unequal. The list is compared element by element, in order.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RTPForwarderState) return false
    if (unknownFields != other.unknownFields) return false
    if (started != other.started) return false
    if (reference_layer_spatial != other.reference_layer_spatial) return false
    if (pre_start_time != other.pre_start_time) return false
    if (ext_first_timestamp != other.ext_first_timestamp) return false
    if (dummy_start_timestamp_offset != other.dummy_start_timestamp_offset) return false
    if (rtp_munger != other.rtp_munger) return false
    if (vp8_munger != other.vp8_munger) return false
    if (sender_report_state != other.sender_report_state) return false
    return true
  }

  // A stored 0 means "not yet computed". A message whose real hash is 0 is therefore recomputed on
  // every call, which is correct but not cached. Each step multiplies by 37 before adding the next
  // field, and null nested messages add 0.
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + started.hashCode()
      result = result * 37 + reference_layer_spatial.hashCode()
      result = result * 37 + pre_start_time.hashCode()
      result = result * 37 + ext_first_timestamp.hashCode()
      result = result * 37 + dummy_start_timestamp_offset.hashCode()
      result = result * 37 + (rtp_munger?.hashCode() ?: 0)
      result = result * 37 + (vp8_munger?.hashCode() ?: 0)
      result = result * 37 + sender_report_state.hashCode()
      hashCode = result
    }
    return result
  }

  // The five scalars are always printed, even at their defaults, while null messages, an empty
  // list and unknownFields are left out. A default instance prints
  // "RTPForwarderState{started=false, reference_layer_spatial=0, pre_start_time=0,
  // ext_first_timestamp=0, dummy_start_timestamp_offset=0}".
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """started=$started"""
    result += """reference_layer_spatial=$reference_layer_spatial"""
    result += """pre_start_time=$pre_start_time"""
    result += """ext_first_timestamp=$ext_first_timestamp"""
    result += """dummy_start_timestamp_offset=$dummy_start_timestamp_offset"""
    if (rtp_munger != null) result += """rtp_munger=$rtp_munger"""
    if (vp8_munger != null) result += """vp8_munger=$vp8_munger"""
    if (sender_report_state.isNotEmpty()) result += """sender_report_state=$sender_report_state"""
    return result.joinToString(prefix = "RTPForwarderState{", separator = ", ", postfix = "}")
  }

  // copy goes through the primary constructor, so a passed list is copied into an immutable list
  // again.
  fun copy(
    started: Boolean = this.started,
    reference_layer_spatial: Int = this.reference_layer_spatial,
    pre_start_time: Long = this.pre_start_time,
    ext_first_timestamp: Long = this.ext_first_timestamp,
    dummy_start_timestamp_offset: Long = this.dummy_start_timestamp_offset,
    rtp_munger: RTPMungerState? = this.rtp_munger,
    vp8_munger: VP8MungerState? = this.vp8_munger,
    sender_report_state: List<RTCPSenderReportState> = this.sender_report_state,
    unknownFields: ByteString = this.unknownFields,
  ): RTPForwarderState = RTPForwarderState(started, reference_layer_spatial, pre_start_time,
      ext_first_timestamp, dummy_start_timestamp_offset, rtp_munger, vp8_munger,
      sender_report_state, unknownFields)

  companion object {
    // @JvmField exposes ADAPTER to Java as a static field. The type URL and source file name are
    // metadata given to the Wire base adapter.
    @JvmField
    val ADAPTER: ProtoAdapter<RTPForwarderState> = object :
        ProtoAdapter<RTPForwarderState>(
      FieldEncoding.LENGTH_DELIMITED, 
      RTPForwarderState::class, 
      "type.googleapis.com/livekit.RTPForwarderState", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // The total must equal the byte count that encode produces, so each field here uses the same
      // default-skipping test as encode. For example, with only started=true this adds one tag
      // byte and one value byte for 2, plus the unknown field bytes.
      override fun encodedSize(value: RTPForwarderState): Int {
        var size = value.unknownFields.size
        if (value.started != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.started)
        if (value.reference_layer_spatial != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.reference_layer_spatial)
        if (value.pre_start_time != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.pre_start_time)
        if (value.ext_first_timestamp != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(4, value.ext_first_timestamp)
        if (value.dummy_start_timestamp_offset != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(5, value.dummy_start_timestamp_offset)
        if (value.rtp_munger != null) size += RTPMungerState.ADAPTER.encodedSizeWithTag(6, value.rtp_munger)
        size += VP8MungerState.ADAPTER.encodedSizeWithTag(7, value.vp8_munger)
        size += RTCPSenderReportState.ADAPTER.asRepeated().encodedSizeWithTag(8, value.sender_report_state)
        return size
      }

      // Tag 8 is written before tag 7 here. The reverse encoder produces the same order, and
      // decode accepts tags in any order. Unknown fields are copied back verbatim at the end, so
      // data this class does not model survives a decode–encode round trip.
      override fun encode(writer: ProtoWriter, value: RTPForwarderState) {
        if (value.started != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.started)
        if (value.reference_layer_spatial != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.reference_layer_spatial)
        if (value.pre_start_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.pre_start_time)
        if (value.ext_first_timestamp != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.ext_first_timestamp)
        if (value.dummy_start_timestamp_offset != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.dummy_start_timestamp_offset)
        if (value.rtp_munger != null) RTPMungerState.ADAPTER.encodeWithTag(writer, 6, value.rtp_munger)
        RTCPSenderReportState.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.sender_report_state)
        VP8MungerState.ADAPTER.encodeWithTag(writer, 7, value.vp8_munger)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so steps run in the opposite order. The
      // finished bytes read 1 through 6, then 8, then 7, then unknown fields, the same as the
      // forward encoder.
      override fun encode(writer: ReverseProtoWriter, value: RTPForwarderState) {
        writer.writeBytes(value.unknownFields)
        VP8MungerState.ADAPTER.encodeWithTag(writer, 7, value.vp8_munger)
        RTCPSenderReportState.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.sender_report_state)
        if (value.rtp_munger != null) RTPMungerState.ADAPTER.encodeWithTag(writer, 6, value.rtp_munger)
        if (value.dummy_start_timestamp_offset != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.dummy_start_timestamp_offset)
        if (value.ext_first_timestamp != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.ext_first_timestamp)
        if (value.pre_start_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.pre_start_time)
        if (value.reference_layer_spatial != 0) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.reference_layer_spatial)
        if (value.started != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.started)
      }

      // Locals start at the proto3 defaults, so any tag missing from the input leaves that default
      // in place.
      override fun decode(reader: ProtoReader): RTPForwarderState {
        var started: Boolean = false
        var reference_layer_spatial: Int = 0
        var pre_start_time: Long = 0L
        var ext_first_timestamp: Long = 0L
        var dummy_start_timestamp_offset: Long = 0L
        var rtp_munger: RTPMungerState? = null
        var vp8_munger: VP8MungerState? = null
        val sender_report_state: MutableList<RTCPSenderReportState> = mutableListOf()
        // For a scalar or single message tag that repeats, the last occurrence wins; tag 8 instead
        // appends each occurrence. Unhandled tags are read by readUnknownField and collected into
        // the returned unknownFields bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> started = ProtoAdapter.BOOL.decode(reader)
            2 -> reference_layer_spatial = ProtoAdapter.INT32.decode(reader)
            3 -> pre_start_time = ProtoAdapter.INT64.decode(reader)
            // UINT64 values are held in a signed Long, so a value above Long.MAX_VALUE shows up as
            // negative here and in the field.
            4 -> ext_first_timestamp = ProtoAdapter.UINT64.decode(reader)
            5 -> dummy_start_timestamp_offset = ProtoAdapter.UINT64.decode(reader)
            6 -> rtp_munger = RTPMungerState.ADAPTER.decode(reader)
            7 -> vp8_munger = VP8MungerState.ADAPTER.decode(reader)
            8 -> sender_report_state.add(RTCPSenderReportState.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // The mutable list built above is turned into an immutable copy by the constructor.
        return RTPForwarderState(
          started = started,
          reference_layer_spatial = reference_layer_spatial,
          pre_start_time = pre_start_time,
          ext_first_timestamp = ext_first_timestamp,
          dummy_start_timestamp_offset = dummy_start_timestamp_offset,
          rtp_munger = rtp_munger,
          vp8_munger = vp8_munger,
          sender_report_state = sender_report_state,
          unknownFields = unknownFields
        )
      }

      // redact recurses into both nested messages and every list element, and drops unknownFields.
      // The scalar fields pass through unchanged because none of them is marked redacted.
      override fun redact(value: RTPForwarderState): RTPForwarderState = value.copy(
        rtp_munger = value.rtp_munger?.let(RTPMungerState.ADAPTER::redact),
        vp8_munger = value.vp8_munger?.let(VP8MungerState.ADAPTER::redact),
        sender_report_state = value.sender_report_state.redactElements(RTCPSenderReportState.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    // A fixed serialVersionUID keeps the Java serialized form stable for this class.
    private const val serialVersionUID: Long = 0L
  }
}
