/*
 * Defines an immutable proto3 message that holds RTP stream statistics and the ProtoAdapter that
 * turns it into wire bytes and back. The statistics are plain numbers, optional timestamps, one
 * histogram map and four optional nested RTPDrift messages. Callers build values through the
 * constructor or copy. The adapter's encode and encodedSize skip each field still at its default,
 * and decode reads tags in any order into locals before calling the constructor once. Unrecognised
 * tags are kept as unknownFields so re-encoding carries them along. Equality, the cached hash
 * code, toString, copy and the adapter all walk the same field list, so a new field must be added
 * to each of them.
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
import com.squareup.wire.WireField.Label.OMIT_IDENTITY
import com.squareup.wire.`internal`.immutableCopyOf
import java.time.Instant
import okio.ByteString

public class RTPStats(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "startTime",
    label = OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val start_time: Instant? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "endTime",
    label = OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val end_time: Instant? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    label = OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val duration: Double = 0.0,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = OMIT_IDENTITY,
    schemaIndex = 3,
  )
  public val packets: Int = 0,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "packetRate",
    label = OMIT_IDENTITY,
    schemaIndex = 4,
  )
  public val packet_rate: Double = 0.0,
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    label = OMIT_IDENTITY,
    schemaIndex = 5,
  )
  public val bytes: Long = 0L,
  @field:WireField(
    tag = 39,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "headerBytes",
    label = OMIT_IDENTITY,
    schemaIndex = 6,
  )
  public val header_bytes: Long = 0L,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    label = OMIT_IDENTITY,
    schemaIndex = 7,
  )
  public val bitrate: Double = 0.0,
  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "packetsLost",
    label = OMIT_IDENTITY,
    schemaIndex = 8,
  )
  public val packets_lost: Int = 0,
  @field:WireField(
    tag = 9,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "packetLossRate",
    label = OMIT_IDENTITY,
    schemaIndex = 9,
  )
  public val packet_loss_rate: Double = 0.0,
  @field:WireField(
    tag = 10,
    adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
    jsonName = "packetLossPercentage",
    label = OMIT_IDENTITY,
    schemaIndex = 10,
  )
  public val packet_loss_percentage: Float = 0.0f,
  @field:WireField(
    tag = 11,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "packetsDuplicate",
    label = OMIT_IDENTITY,
    schemaIndex = 11,
  )
  public val packets_duplicate: Int = 0,
  @field:WireField(
    tag = 12,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "packetDuplicateRate",
    label = OMIT_IDENTITY,
    schemaIndex = 12,
  )
  public val packet_duplicate_rate: Double = 0.0,
  @field:WireField(
    tag = 13,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "bytesDuplicate",
    label = OMIT_IDENTITY,
    schemaIndex = 13,
  )
  public val bytes_duplicate: Long = 0L,
  @field:WireField(
    tag = 40,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "headerBytesDuplicate",
    label = OMIT_IDENTITY,
    schemaIndex = 14,
  )
  public val header_bytes_duplicate: Long = 0L,
  @field:WireField(
    tag = 14,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "bitrateDuplicate",
    label = OMIT_IDENTITY,
    schemaIndex = 15,
  )
  public val bitrate_duplicate: Double = 0.0,
  @field:WireField(
    tag = 15,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "packetsPadding",
    label = OMIT_IDENTITY,
    schemaIndex = 16,
  )
  public val packets_padding: Int = 0,
  @field:WireField(
    tag = 16,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "packetPaddingRate",
    label = OMIT_IDENTITY,
    schemaIndex = 17,
  )
  public val packet_padding_rate: Double = 0.0,
  @field:WireField(
    tag = 17,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "bytesPadding",
    label = OMIT_IDENTITY,
    schemaIndex = 18,
  )
  public val bytes_padding: Long = 0L,
  @field:WireField(
    tag = 41,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "headerBytesPadding",
    label = OMIT_IDENTITY,
    schemaIndex = 19,
  )
  public val header_bytes_padding: Long = 0L,
  @field:WireField(
    tag = 18,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "bitratePadding",
    label = OMIT_IDENTITY,
    schemaIndex = 20,
  )
  public val bitrate_padding: Double = 0.0,
  @field:WireField(
    tag = 19,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "packetsOutOfOrder",
    label = OMIT_IDENTITY,
    schemaIndex = 21,
  )
  public val packets_out_of_order: Int = 0,
  @field:WireField(
    tag = 20,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = OMIT_IDENTITY,
    schemaIndex = 22,
  )
  public val frames: Int = 0,
  @field:WireField(
    tag = 21,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "frameRate",
    label = OMIT_IDENTITY,
    schemaIndex = 23,
  )
  public val frame_rate: Double = 0.0,
  @field:WireField(
    tag = 22,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "jitterCurrent",
    label = OMIT_IDENTITY,
    schemaIndex = 24,
  )
  public val jitter_current: Double = 0.0,
  @field:WireField(
    tag = 23,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    jsonName = "jitterMax",
    label = OMIT_IDENTITY,
    schemaIndex = 25,
  )
  public val jitter_max: Double = 0.0,
  gap_histogram: Map<Int, Int> = emptyMap(),
  @field:WireField(
    tag = 25,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = OMIT_IDENTITY,
    schemaIndex = 27,
  )
  public val nacks: Int = 0,
  @field:WireField(
    tag = 37,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "nackAcks",
    label = OMIT_IDENTITY,
    schemaIndex = 28,
  )
  public val nack_acks: Int = 0,
  @field:WireField(
    tag = 26,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "nackMisses",
    label = OMIT_IDENTITY,
    schemaIndex = 29,
  )
  public val nack_misses: Int = 0,
  @field:WireField(
    tag = 38,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "nackRepeated",
    label = OMIT_IDENTITY,
    schemaIndex = 30,
  )
  public val nack_repeated: Int = 0,
  @field:WireField(
    tag = 27,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = OMIT_IDENTITY,
    schemaIndex = 31,
  )
  public val plis: Int = 0,
  @field:WireField(
    tag = 28,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "lastPli",
    label = OMIT_IDENTITY,
    schemaIndex = 32,
  )
  public val last_pli: Instant? = null,
  @field:WireField(
    tag = 29,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = OMIT_IDENTITY,
    schemaIndex = 33,
  )
  public val firs: Int = 0,
  @field:WireField(
    tag = 30,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "lastFir",
    label = OMIT_IDENTITY,
    schemaIndex = 34,
  )
  public val last_fir: Instant? = null,
  @field:WireField(
    tag = 31,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "rttCurrent",
    label = OMIT_IDENTITY,
    schemaIndex = 35,
  )
  public val rtt_current: Int = 0,
  @field:WireField(
    tag = 32,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "rttMax",
    label = OMIT_IDENTITY,
    schemaIndex = 36,
  )
  public val rtt_max: Int = 0,
  @field:WireField(
    tag = 33,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "keyFrames",
    label = OMIT_IDENTITY,
    schemaIndex = 37,
  )
  public val key_frames: Int = 0,
  @field:WireField(
    tag = 34,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "lastKeyFrame",
    label = OMIT_IDENTITY,
    schemaIndex = 38,
  )
  public val last_key_frame: Instant? = null,
  @field:WireField(
    tag = 35,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "layerLockPlis",
    label = OMIT_IDENTITY,
    schemaIndex = 39,
  )
  public val layer_lock_plis: Int = 0,
  @field:WireField(
    tag = 36,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    jsonName = "lastLayerLockPli",
    label = OMIT_IDENTITY,
    schemaIndex = 40,
  )
  public val last_layer_lock_pli: Instant? = null,
  @field:WireField(
    tag = 44,
    adapter = "livekit.RTPDrift#ADAPTER",
    jsonName = "packetDrift",
    label = OMIT_IDENTITY,
    schemaIndex = 41,
  )
  public val packet_drift: RTPDrift? = null,
  @field:WireField(
    tag = 45,
    adapter = "livekit.RTPDrift#ADAPTER",
    jsonName = "ntpReportDrift",
    label = OMIT_IDENTITY,
    schemaIndex = 42,
  )
  public val ntp_report_drift: RTPDrift? = null,
  @field:WireField(
    tag = 46,
    adapter = "livekit.RTPDrift#ADAPTER",
    jsonName = "rebasedReportDrift",
    label = OMIT_IDENTITY,
    schemaIndex = 43,
  )
  public val rebased_report_drift: RTPDrift? = null,
  @field:WireField(
    tag = 47,
    adapter = "livekit.RTPDrift#ADAPTER",
    jsonName = "receivedReportDrift",
    label = OMIT_IDENTITY,
    schemaIndex = 44,
  )
  public val received_report_drift: RTPDrift? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RTPStats, Nothing>(ADAPTER, unknownFields) {
  // The map's annotation names INT32 for keys and UINT32 for values and, unlike the other fields,
  // has no OMIT_IDENTITY label; an empty map simply yields no entries on the wire. Its schemaIndex
  // 26 places it between jitter_max and nacks, matching where the constructor parameter sits.
  @field:WireField(
    tag = 24,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    jsonName = "gapHistogram",
    keyAdapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 26,
  )
  // The constructor takes gap_histogram as a plain parameter, and this property stores the map
  // returned by immutableCopyOf rather than the argument itself; the string argument is the field
  // name passed to that function. equals and the cached hashCode both read this map, so its
  // contents must not change after construction.
  public val gap_histogram: Map<Int, Int> = immutableCopyOf("gap_histogram", gap_histogram)

  // HIDDEN keeps newBuilder out of reach of Kotlin callers while it still overrides the Message
  // member; new values come from the constructor or copy instead.
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Overrides the base builder accessor with return type Nothing, so every call ends in the
  // AssertionError on the next line and never returns a value.
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Compares unknownFields and then every known field; because unknownFields is checked first, two
  // messages with the same known values but different preserved unknown bytes are unequal.
  override fun equals(other: Any?): Boolean {
    // Identity shortcut: an instance always equals itself, even when a Double field holds NaN,
    // which the field-by-field checks below would reject.
    if (other === this) return true
    // Any argument that is not an RTPStats, null included, gives false; the is-check also
    // smart-casts other so its fields can be read in the lines that follow.
    if (other !is RTPStats) return false
    if (unknownFields != other.unknownFields) return false
    if (start_time != other.start_time) return false
    if (end_time != other.end_time) return false
    // Double and Float fields are statically typed here, so != follows IEEE rules: 0.0 matches
    // -0.0, and a NaN never matches the NaN of another instance.
    if (duration != other.duration) return false
    if (packets != other.packets) return false
    if (packet_rate != other.packet_rate) return false
    if (bytes != other.bytes) return false
    if (header_bytes != other.header_bytes) return false
    if (bitrate != other.bitrate) return false
    if (packets_lost != other.packets_lost) return false
    if (packet_loss_rate != other.packet_loss_rate) return false
    if (packet_loss_percentage != other.packet_loss_percentage) return false
    if (packets_duplicate != other.packets_duplicate) return false
    if (packet_duplicate_rate != other.packet_duplicate_rate) return false
    if (bytes_duplicate != other.bytes_duplicate) return false
    if (header_bytes_duplicate != other.header_bytes_duplicate) return false
    if (bitrate_duplicate != other.bitrate_duplicate) return false
    if (packets_padding != other.packets_padding) return false
    if (packet_padding_rate != other.packet_padding_rate) return false
    if (bytes_padding != other.bytes_padding) return false
    if (header_bytes_padding != other.header_bytes_padding) return false
    if (bitrate_padding != other.bitrate_padding) return false
    if (packets_out_of_order != other.packets_out_of_order) return false
    if (frames != other.frames) return false
    if (frame_rate != other.frame_rate) return false
    if (jitter_current != other.jitter_current) return false
    if (jitter_max != other.jitter_max) return false
    // Map equality compares entries, not the map object or its iteration order: {1=2, 3=4} equals
    // {3=4, 1=2}.
    if (gap_histogram != other.gap_histogram) return false
    if (nacks != other.nacks) return false
    if (nack_acks != other.nack_acks) return false
    if (nack_misses != other.nack_misses) return false
    if (nack_repeated != other.nack_repeated) return false
    if (plis != other.plis) return false
    if (last_pli != other.last_pli) return false
    if (firs != other.firs) return false
    if (last_fir != other.last_fir) return false
    if (rtt_current != other.rtt_current) return false
    if (rtt_max != other.rtt_max) return false
    if (key_frames != other.key_frames) return false
    if (last_key_frame != other.last_key_frame) return false
    if (layer_lock_plis != other.layer_lock_plis) return false
    if (last_layer_lock_pli != other.last_layer_lock_pli) return false
    // Drift fields defer to RTPDrift's equals; two nulls match, while a null against a non-null
    // value does not.
    if (packet_drift != other.packet_drift) return false
    if (ntp_report_drift != other.ntp_report_drift) return false
    if (rebased_report_drift != other.rebased_report_drift) return false
    // The method returns false at the first mismatch, so reordering these checks changes only how
    // soon a difference is found, not the result.
    if (received_report_drift != other.received_report_drift) return false
    return true
  }

  // Folds unknownFields and then every field, in declaration order, as result * 37 + fieldHash,
  // using 0 for a null field. For example, a running result of 5 followed by a null start_time
  // gives 5 * 37 + 0 = 185. Int overflow in the multiply-and-add wraps around silently, which only
  // mixes the bits further.
  override fun hashCode(): Int {
    // hashCode is the cache field inherited from Message, and 0 means not yet computed; keeping a
    // cached value is valid only because no field can change after construction.
    var result = hashCode
    // A hash that genuinely comes out as 0 cannot be told apart from an empty cache, so such an
    // instance recomputes on every call, getting the same value each time.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (start_time?.hashCode() ?: 0)
      result = result * 37 + (end_time?.hashCode() ?: 0)
      // Primitive fields use their own hashCode: a Double hashes its bit pattern, and a Long folds
      // its high and low 32 bits together.
      result = result * 37 + duration.hashCode()
      result = result * 37 + packets.hashCode()
      result = result * 37 + packet_rate.hashCode()
      result = result * 37 + bytes.hashCode()
      result = result * 37 + header_bytes.hashCode()
      result = result * 37 + bitrate.hashCode()
      result = result * 37 + packets_lost.hashCode()
      result = result * 37 + packet_loss_rate.hashCode()
      result = result * 37 + packet_loss_percentage.hashCode()
      result = result * 37 + packets_duplicate.hashCode()
      result = result * 37 + packet_duplicate_rate.hashCode()
      result = result * 37 + bytes_duplicate.hashCode()
      result = result * 37 + header_bytes_duplicate.hashCode()
      result = result * 37 + bitrate_duplicate.hashCode()
      result = result * 37 + packets_padding.hashCode()
      result = result * 37 + packet_padding_rate.hashCode()
      result = result * 37 + bytes_padding.hashCode()
      result = result * 37 + header_bytes_padding.hashCode()
      result = result * 37 + bitrate_padding.hashCode()
      result = result * 37 + packets_out_of_order.hashCode()
      result = result * 37 + frames.hashCode()
      result = result * 37 + frame_rate.hashCode()
      result = result * 37 + jitter_current.hashCode()
      result = result * 37 + jitter_max.hashCode()
      // A map's hash is the sum of its entries' hashes, so it does not depend on iteration order,
      // matching how equals compares the map.
      result = result * 37 + gap_histogram.hashCode()
      result = result * 37 + nacks.hashCode()
      result = result * 37 + nack_acks.hashCode()
      result = result * 37 + nack_misses.hashCode()
      result = result * 37 + nack_repeated.hashCode()
      result = result * 37 + plis.hashCode()
      result = result * 37 + (last_pli?.hashCode() ?: 0)
      result = result * 37 + firs.hashCode()
      result = result * 37 + (last_fir?.hashCode() ?: 0)
      result = result * 37 + rtt_current.hashCode()
      result = result * 37 + rtt_max.hashCode()
      result = result * 37 + key_frames.hashCode()
      result = result * 37 + (last_key_frame?.hashCode() ?: 0)
      result = result * 37 + layer_lock_plis.hashCode()
      result = result * 37 + (last_layer_lock_pli?.hashCode() ?: 0)
      result = result * 37 + (packet_drift?.hashCode() ?: 0)
      result = result * 37 + (ntp_report_drift?.hashCode() ?: 0)
      result = result * 37 + (rebased_report_drift?.hashCode() ?: 0)
      result = result * 37 + (received_report_drift?.hashCode() ?: 0)
      // Stores the computed value so later calls return at once through the zero check above.
      hashCode = result
    }
    return result
  }

  // Builds name=value strings in declaration order and joins them. A default RTPStats() prints as
  // RTPStats{duration=0.0, packets=0, ...}, because numeric fields always appear while null fields
  // and an empty map are left out.
  override fun toString(): String {
    val result = mutableListOf<String>()
    // Nullable fields appear only when set, so an unset start_time produces no start_time= entry
    // rather than printing null.
    start_time?.let { result += """start_time=$it""" }
    end_time?.let { result += """end_time=$it""" }
    // Non-nullable numbers are printed even when they hold their default, unlike the nullable
    // fields above.
    result += """duration=$duration"""
    result += """packets=$packets"""
    result += """packet_rate=$packet_rate"""
    result += """bytes=$bytes"""
    result += """header_bytes=$header_bytes"""
    result += """bitrate=$bitrate"""
    result += """packets_lost=$packets_lost"""
    result += """packet_loss_rate=$packet_loss_rate"""
    result += """packet_loss_percentage=$packet_loss_percentage"""
    result += """packets_duplicate=$packets_duplicate"""
    result += """packet_duplicate_rate=$packet_duplicate_rate"""
    result += """bytes_duplicate=$bytes_duplicate"""
    result += """header_bytes_duplicate=$header_bytes_duplicate"""
    result += """bitrate_duplicate=$bitrate_duplicate"""
    result += """packets_padding=$packets_padding"""
    result += """packet_padding_rate=$packet_padding_rate"""
    result += """bytes_padding=$bytes_padding"""
    result += """header_bytes_padding=$header_bytes_padding"""
    result += """bitrate_padding=$bitrate_padding"""
    result += """packets_out_of_order=$packets_out_of_order"""
    result += """frames=$frames"""
    result += """frame_rate=$frame_rate"""
    result += """jitter_current=$jitter_current"""
    result += """jitter_max=$jitter_max"""
    // The histogram is printed only when it has entries, using the map's own toString, for example
    // gap_histogram={1=4, 2=1}.
    if (gap_histogram.isNotEmpty()) result += """gap_histogram=$gap_histogram"""
    result += """nacks=$nacks"""
    result += """nack_acks=$nack_acks"""
    result += """nack_misses=$nack_misses"""
    result += """nack_repeated=$nack_repeated"""
    result += """plis=$plis"""
    last_pli?.let { result += """last_pli=$it""" }
    result += """firs=$firs"""
    last_fir?.let { result += """last_fir=$it""" }
    result += """rtt_current=$rtt_current"""
    result += """rtt_max=$rtt_max"""
    result += """key_frames=$key_frames"""
    last_key_frame?.let { result += """last_key_frame=$it""" }
    result += """layer_lock_plis=$layer_lock_plis"""
    last_layer_lock_pli?.let { result += """last_layer_lock_pli=$it""" }
    // Drift messages print through RTPDrift's own toString, nested inside these braces.
    packet_drift?.let { result += """packet_drift=$it""" }
    ntp_report_drift?.let { result += """ntp_report_drift=$it""" }
    rebased_report_drift?.let { result += """rebased_report_drift=$it""" }
    received_report_drift?.let { result += """received_report_drift=$it""" }
    // The prefix, comma separator and postfix produce a single line such as RTPStats{duration=2.5,
    // packets=10, ...}; unknownFields never appear in this text.
    return result.joinToString(prefix = "RTPStats{", separator = ", ", postfix = "}")
  }

  // Returns a new RTPStats in which each named argument replaces its field and every other field,
  // unknownFields included, keeps this instance's value; for example, copy(packets = 0) changes
  // only packets. The result goes through the constructor again, so gap_histogram is passed
  // through immutableCopyOf once more.
  public fun copy(start_time: Instant? = this.start_time, end_time: Instant? = this.end_time,
      duration: Double = this.duration, packets: Int = this.packets, packet_rate: Double =
      this.packet_rate, bytes: Long = this.bytes, header_bytes: Long = this.header_bytes, bitrate:
      Double = this.bitrate, packets_lost: Int = this.packets_lost, packet_loss_rate: Double =
      this.packet_loss_rate, packet_loss_percentage: Float = this.packet_loss_percentage,
      packets_duplicate: Int = this.packets_duplicate, packet_duplicate_rate: Double =
      this.packet_duplicate_rate, bytes_duplicate: Long = this.bytes_duplicate,
      header_bytes_duplicate: Long = this.header_bytes_duplicate, bitrate_duplicate: Double =
      this.bitrate_duplicate, packets_padding: Int = this.packets_padding, packet_padding_rate:
      Double = this.packet_padding_rate, bytes_padding: Long = this.bytes_padding,
      header_bytes_padding: Long = this.header_bytes_padding, bitrate_padding: Double =
      this.bitrate_padding, packets_out_of_order: Int = this.packets_out_of_order, frames: Int =
      this.frames, frame_rate: Double = this.frame_rate, jitter_current: Double =
      this.jitter_current, jitter_max: Double = this.jitter_max, gap_histogram: Map<Int, Int> =
      this.gap_histogram, nacks: Int = this.nacks, nack_acks: Int = this.nack_acks, nack_misses:
      Int = this.nack_misses, nack_repeated: Int = this.nack_repeated, plis: Int = this.plis,
      last_pli: Instant? = this.last_pli, firs: Int = this.firs, last_fir: Instant? = this.last_fir,
      rtt_current: Int = this.rtt_current, rtt_max: Int = this.rtt_max, key_frames: Int =
      this.key_frames, last_key_frame: Instant? = this.last_key_frame, layer_lock_plis: Int =
      this.layer_lock_plis, last_layer_lock_pli: Instant? = this.last_layer_lock_pli, packet_drift:
      RTPDrift? = this.packet_drift, ntp_report_drift: RTPDrift? = this.ntp_report_drift,
      rebased_report_drift: RTPDrift? = this.rebased_report_drift, received_report_drift:
      RTPDrift? = this.received_report_drift, unknownFields: ByteString =
      this.unknownFields): RTPStats =
      RTPStats(start_time, end_time, duration, packets, packet_rate, bytes, header_bytes, bitrate,
      packets_lost, packet_loss_rate, packet_loss_percentage, packets_duplicate,
      packet_duplicate_rate, bytes_duplicate, header_bytes_duplicate, bitrate_duplicate,
      packets_padding, packet_padding_rate, bytes_padding, header_bytes_padding, bitrate_padding,
      packets_out_of_order, frames, frame_rate, jitter_current, jitter_max, gap_histogram, nacks,
      nack_acks, nack_misses, nack_repeated, plis, last_pli, firs, last_fir, rtt_current, rtt_max,
      key_frames, last_key_frame, layer_lock_plis, last_layer_lock_pli, packet_drift,
      ntp_report_drift, rebased_report_drift, received_report_drift, unknownFields)

  // Holds the single ADAPTER that every encode, decode, size and redact call for this type goes
  // through, plus the serialization id.
  public companion object {
    // @JvmField exposes ADAPTER to Java as a static field instead of through a companion getter;
    // the Class#ADAPTER strings in the annotations above use the same form to reach RTPDrift's
    // adapter. LENGTH_DELIMITED means an RTPStats nested in another message is written as a
    // length-prefixed byte run. The type URL is the name used when packing into
    // google.protobuf.Any, PROTO_3 selects proto3 rules, and the last argument names the source
    // .proto file.
    @JvmField
    public val ADAPTER: ProtoAdapter<RTPStats> = object : ProtoAdapter<RTPStats>(
      FieldEncoding.LENGTH_DELIMITED,
      RTPStats::class,
      "type.googleapis.com/livekit.RTPStats",
      PROTO_3,
      null,
      "livekit_models.proto"
    ) {
      // Adapter for the gap_histogram map, with INT32 keys and UINT32 values, each entry written
      // as its own tag-24 record. by lazy builds it on first use by whichever of encode,
      // encodedSize or decode needs it first.
      private val gap_histogramAdapter: ProtoAdapter<Map<Int, Int>> by lazy {
        ProtoAdapter.newMapAdapter(
          ProtoAdapter.INT32,
          ProtoAdapter.UINT32
        )
      }

      // Returns the exact byte count that encode writes for this value, adding each field's
      // key-plus-payload size under the same default checks that encode uses. Callers that write
      // this message inside another use the number as its length prefix, so the checks here and in
      // both encode methods must stay identical or the prefix will disagree with the bytes.
      override fun encodedSize(`value`: RTPStats): Int {
        // Unknown fields count at their raw byte length, since encode copies them out unchanged.
        var size = value.unknownFields.size
        if (value.start_time != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(1,
            value.start_time)
        if (value.end_time != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(2,
            value.end_time)
        // equals(0.0) on a Double tells -0.0 apart from 0.0, so a negative zero is still sized and
        // written while a positive zero is skipped. A DOUBLE under a low tag costs a one-byte key
        // plus a fixed 8-byte payload, so a non-zero duration adds 9 bytes.
        if (!value.duration.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(3,
            value.duration)
        // Integer fields are skipped only when exactly 0. Example: packets = 10 under tag 4 costs
        // 2 bytes, one for the key (4 << 3 = 32) and one for the varint 10.
        if (value.packets != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(4, value.packets)
        if (!value.packet_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(5,
            value.packet_rate)
        // Example: bytes = 300 under tag 6 costs 3 bytes, one for the key (6 << 3 = 48) and two
        // for the varint, since 300 needs more than 7 bits.
        if (value.bytes != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(6, value.bytes)
        // Tags of 16 and above need a two-byte key, so header_bytes at tag 39 (key 39 << 3 = 312)
        // costs one byte more than a low-tag field holding the same value.
        if (value.header_bytes != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(39,
            value.header_bytes)
        if (!value.bitrate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(7,
            value.bitrate)
        if (value.packets_lost != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(8,
            value.packets_lost)
        if (!value.packet_loss_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(9,
            value.packet_loss_rate)
        // packet_loss_percentage is the only FLOAT field; it is compared with 0.0f and written as
        // a fixed 4-byte payload.
        if (!value.packet_loss_percentage.equals(0.0f)) size +=
            ProtoAdapter.FLOAT.encodedSizeWithTag(10, value.packet_loss_percentage)
        if (value.packets_duplicate != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(11,
            value.packets_duplicate)
        if (!value.packet_duplicate_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(12,
            value.packet_duplicate_rate)
        if (value.bytes_duplicate != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(13,
            value.bytes_duplicate)
        if (value.header_bytes_duplicate != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(40,
            value.header_bytes_duplicate)
        if (!value.bitrate_duplicate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(14,
            value.bitrate_duplicate)
        if (value.packets_padding != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(15,
            value.packets_padding)
        if (!value.packet_padding_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(16,
            value.packet_padding_rate)
        if (value.bytes_padding != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(17,
            value.bytes_padding)
        if (value.header_bytes_padding != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(41,
            value.header_bytes_padding)
        if (!value.bitrate_padding.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(18,
            value.bitrate_padding)
        if (value.packets_out_of_order != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(19,
            value.packets_out_of_order)
        if (value.frames != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(20, value.frames)
        if (!value.frame_rate.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(21,
            value.frame_rate)
        if (!value.jitter_current.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(22,
            value.jitter_current)
        if (!value.jitter_max.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(23,
            value.jitter_max)
        // No default check here: an empty gap_histogram adds 0 bytes, while each entry adds its
        // own tag-24 key, a length and the encoded key and value.
        size += gap_histogramAdapter.encodedSizeWithTag(24, value.gap_histogram)
        if (value.nacks != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(25, value.nacks)
        if (value.nack_acks != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(37, value.nack_acks)
        if (value.nack_misses != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(26,
            value.nack_misses)
        if (value.nack_repeated != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(38,
            value.nack_repeated)
        if (value.plis != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(27, value.plis)
        // Timestamp fields are sized whenever they are non-null; any set Instant, the epoch
        // included, is still written as a nested message.
        if (value.last_pli != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(28, value.last_pli)
        if (value.firs != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(29, value.firs)
        if (value.last_fir != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(30, value.last_fir)
        if (value.rtt_current != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(31,
            value.rtt_current)
        if (value.rtt_max != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(32, value.rtt_max)
        if (value.key_frames != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(33,
            value.key_frames)
        if (value.last_key_frame != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(34,
            value.last_key_frame)
        if (value.layer_lock_plis != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(35,
            value.layer_lock_plis)
        if (value.last_layer_lock_pli != null) size += ProtoAdapter.INSTANT.encodedSizeWithTag(36,
            value.last_layer_lock_pli)
        // Each drift sub-message adds its tag, its length prefix and its body size, all computed
        // by RTPDrift.ADAPTER.
        if (value.packet_drift != null) size += RTPDrift.ADAPTER.encodedSizeWithTag(44,
            value.packet_drift)
        if (value.ntp_report_drift != null) size += RTPDrift.ADAPTER.encodedSizeWithTag(45,
            value.ntp_report_drift)
        if (value.rebased_report_drift != null) size += RTPDrift.ADAPTER.encodedSizeWithTag(46,
            value.rebased_report_drift)
        if (value.received_report_drift != null) size += RTPDrift.ADAPTER.encodedSizeWithTag(47,
            value.received_report_drift)
        return size
      }

      // Writes fields front to back in declaration order rather than tag order, so tag 39 follows
      // tag 6; protobuf readers accept fields in any order, and decode below does too. Each write
      // sits behind the same default check as in encodedSize.
      override fun encode(writer: ProtoWriter, `value`: RTPStats) {
        // INSTANT writes the Instant as a nested timestamp message under its tag.
        if (value.start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 1, value.start_time)
        if (value.end_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.end_time)
        if (!value.duration.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.duration)
        if (value.packets != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.packets)
        if (!value.packet_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 5,
            value.packet_rate)
        if (value.bytes != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.bytes)
        if (value.header_bytes != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 39,
            value.header_bytes)
        if (!value.bitrate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 7, value.bitrate)
        if (value.packets_lost != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.packets_lost)
        if (!value.packet_loss_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 9,
            value.packet_loss_rate)
        if (!value.packet_loss_percentage.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 10,
            value.packet_loss_percentage)
        if (value.packets_duplicate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 11,
            value.packets_duplicate)
        if (!value.packet_duplicate_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 12,
            value.packet_duplicate_rate)
        if (value.bytes_duplicate != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 13,
            value.bytes_duplicate)
        if (value.header_bytes_duplicate != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 40,
            value.header_bytes_duplicate)
        if (!value.bitrate_duplicate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 14,
            value.bitrate_duplicate)
        if (value.packets_padding != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 15,
            value.packets_padding)
        if (!value.packet_padding_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 16,
            value.packet_padding_rate)
        if (value.bytes_padding != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 17,
            value.bytes_padding)
        if (value.header_bytes_padding != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 41,
            value.header_bytes_padding)
        if (!value.bitrate_padding.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 18,
            value.bitrate_padding)
        if (value.packets_out_of_order != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 19,
            value.packets_out_of_order)
        if (value.frames != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 20, value.frames)
        if (!value.frame_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 21,
            value.frame_rate)
        if (!value.jitter_current.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 22,
            value.jitter_current)
        if (!value.jitter_max.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 23,
            value.jitter_max)
        // Map entries are written in the map's iteration order, each as a separate tag-24 record;
        // an empty map writes nothing.
        gap_histogramAdapter.encodeWithTag(writer, 24, value.gap_histogram)
        if (value.nacks != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 25, value.nacks)
        if (value.nack_acks != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 37, value.nack_acks)
        if (value.nack_misses != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 26, value.nack_misses)
        if (value.nack_repeated != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 38,
            value.nack_repeated)
        if (value.plis != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 27, value.plis)
        if (value.last_pli != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 28, value.last_pli)
        if (value.firs != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 29, value.firs)
        if (value.last_fir != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 30, value.last_fir)
        if (value.rtt_current != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 31, value.rtt_current)
        if (value.rtt_max != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 32, value.rtt_max)
        if (value.key_frames != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 33, value.key_frames)
        if (value.last_key_frame != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 34,
            value.last_key_frame)
        if (value.layer_lock_plis != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 35,
            value.layer_lock_plis)
        if (value.last_layer_lock_pli != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 36,
            value.last_layer_lock_pli)
        if (value.packet_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 44,
            value.packet_drift)
        if (value.ntp_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 45,
            value.ntp_report_drift)
        if (value.rebased_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 46,
            value.rebased_report_drift)
        if (value.received_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 47,
            value.received_report_drift)
        // Unknown fields go last, as raw bytes, so tags this class does not model come out again
        // after a decode-then-encode round trip.
        writer.writeBytes(value.unknownFields)
      }

      // Counterpart for ReverseProtoWriter, which fills its buffer from the end backward. Issuing
      // the writes in the exact reverse of the forward encode (unknown fields first, then
      // received_report_drift down to start_time) yields the same final byte order, so a field
      // added to one encode must be mirrored, in reversed position, in the other.
      override fun encode(writer: ReverseProtoWriter, `value`: RTPStats) {
        // Written first here because the reverse writer places it last in the output, where the
        // forward encode puts it.
        writer.writeBytes(value.unknownFields)
        if (value.received_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 47,
            value.received_report_drift)
        if (value.rebased_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 46,
            value.rebased_report_drift)
        if (value.ntp_report_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 45,
            value.ntp_report_drift)
        if (value.packet_drift != null) RTPDrift.ADAPTER.encodeWithTag(writer, 44,
            value.packet_drift)
        if (value.last_layer_lock_pli != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 36,
            value.last_layer_lock_pli)
        if (value.layer_lock_plis != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 35,
            value.layer_lock_plis)
        if (value.last_key_frame != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 34,
            value.last_key_frame)
        if (value.key_frames != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 33, value.key_frames)
        if (value.rtt_max != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 32, value.rtt_max)
        if (value.rtt_current != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 31, value.rtt_current)
        if (value.last_fir != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 30, value.last_fir)
        if (value.firs != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 29, value.firs)
        if (value.last_pli != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 28, value.last_pli)
        if (value.plis != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 27, value.plis)
        if (value.nack_repeated != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 38,
            value.nack_repeated)
        if (value.nack_misses != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 26, value.nack_misses)
        if (value.nack_acks != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 37, value.nack_acks)
        if (value.nacks != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 25, value.nacks)
        // The map adapter is called unconditionally, as in the forward encode; with no entries it
        // writes nothing.
        gap_histogramAdapter.encodeWithTag(writer, 24, value.gap_histogram)
        if (!value.jitter_max.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 23,
            value.jitter_max)
        if (!value.jitter_current.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 22,
            value.jitter_current)
        if (!value.frame_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 21,
            value.frame_rate)
        if (value.frames != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 20, value.frames)
        if (value.packets_out_of_order != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 19,
            value.packets_out_of_order)
        if (!value.bitrate_padding.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 18,
            value.bitrate_padding)
        if (value.header_bytes_padding != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 41,
            value.header_bytes_padding)
        if (value.bytes_padding != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 17,
            value.bytes_padding)
        if (!value.packet_padding_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 16,
            value.packet_padding_rate)
        if (value.packets_padding != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 15,
            value.packets_padding)
        if (!value.bitrate_duplicate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 14,
            value.bitrate_duplicate)
        if (value.header_bytes_duplicate != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 40,
            value.header_bytes_duplicate)
        if (value.bytes_duplicate != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 13,
            value.bytes_duplicate)
        if (!value.packet_duplicate_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 12,
            value.packet_duplicate_rate)
        if (value.packets_duplicate != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 11,
            value.packets_duplicate)
        if (!value.packet_loss_percentage.equals(0.0f)) ProtoAdapter.FLOAT.encodeWithTag(writer, 10,
            value.packet_loss_percentage)
        if (!value.packet_loss_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 9,
            value.packet_loss_rate)
        if (value.packets_lost != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8, value.packets_lost)
        if (!value.bitrate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 7, value.bitrate)
        if (value.header_bytes != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 39,
            value.header_bytes)
        if (value.bytes != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.bytes)
        if (!value.packet_rate.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 5,
            value.packet_rate)
        if (value.packets != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.packets)
        if (!value.duration.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.duration)
        if (value.end_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 2, value.end_time)
        // start_time is written last here so that it ends up first in the output.
        if (value.start_time != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 1, value.start_time)
      }

      // Reads one RTPStats from the reader. Every local starts at the same default as the matching
      // constructor parameter, so a tag missing from the input leaves that field at 0, 0.0, 0.0f
      // or null, which is how the defaults skipped by encode come back.
      override fun decode(reader: ProtoReader): RTPStats {
        var start_time: Instant? = null
        var end_time: Instant? = null
        var duration: Double = 0.0
        var packets: Int = 0
        var packet_rate: Double = 0.0
        var bytes: Long = 0L
        var header_bytes: Long = 0L
        var bitrate: Double = 0.0
        var packets_lost: Int = 0
        var packet_loss_rate: Double = 0.0
        var packet_loss_percentage: Float = 0.0f
        var packets_duplicate: Int = 0
        var packet_duplicate_rate: Double = 0.0
        var bytes_duplicate: Long = 0L
        var header_bytes_duplicate: Long = 0L
        var bitrate_duplicate: Double = 0.0
        var packets_padding: Int = 0
        var packet_padding_rate: Double = 0.0
        var bytes_padding: Long = 0L
        var header_bytes_padding: Long = 0L
        var bitrate_padding: Double = 0.0
        var packets_out_of_order: Int = 0
        var frames: Int = 0
        var frame_rate: Double = 0.0
        var jitter_current: Double = 0.0
        var jitter_max: Double = 0.0
        // The histogram gathers into a mutable map because its entries arrive as separate tag-24
        // records; the constructor later stores it through immutableCopyOf.
        val gap_histogram: MutableMap<Int, Int> = mutableMapOf()
        var nacks: Int = 0
        var nack_acks: Int = 0
        var nack_misses: Int = 0
        var nack_repeated: Int = 0
        var plis: Int = 0
        var last_pli: Instant? = null
        var firs: Int = 0
        var last_fir: Instant? = null
        var rtt_current: Int = 0
        var rtt_max: Int = 0
        var key_frames: Int = 0
        var last_key_frame: Instant? = null
        var layer_lock_plis: Int = 0
        var last_layer_lock_pli: Instant? = null
        var packet_drift: RTPDrift? = null
        var ntp_report_drift: RTPDrift? = null
        var rebased_report_drift: RTPDrift? = null
        var received_report_drift: RTPDrift? = null
        // forEachTag runs the lambda once per field until the message ends and returns the bytes
        // of the fields handed to readUnknownField in the else branch; those bytes become
        // unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A tag that appears more than once overwrites its variable, so the last value wins:
            // packets sent as 3 and then 7 decodes to 7.
            1 -> start_time = ProtoAdapter.INSTANT.decode(reader)
            2 -> end_time = ProtoAdapter.INSTANT.decode(reader)
            3 -> duration = ProtoAdapter.DOUBLE.decode(reader)
            // UINT32 values land in a Kotlin Int: a wire value of 3000000000 exceeds Int.MAX_VALUE
            // and is stored as -1294967296. UINT64 values above Long.MAX_VALUE likewise turn
            // negative in their Long fields.
            4 -> packets = ProtoAdapter.UINT32.decode(reader)
            5 -> packet_rate = ProtoAdapter.DOUBLE.decode(reader)
            6 -> bytes = ProtoAdapter.UINT64.decode(reader)
            // Branches follow declaration order, not numeric tag order; when matches on the tag
            // value, so branch order has no effect on the result.
            39 -> header_bytes = ProtoAdapter.UINT64.decode(reader)
            7 -> bitrate = ProtoAdapter.DOUBLE.decode(reader)
            8 -> packets_lost = ProtoAdapter.UINT32.decode(reader)
            9 -> packet_loss_rate = ProtoAdapter.DOUBLE.decode(reader)
            10 -> packet_loss_percentage = ProtoAdapter.FLOAT.decode(reader)
            11 -> packets_duplicate = ProtoAdapter.UINT32.decode(reader)
            12 -> packet_duplicate_rate = ProtoAdapter.DOUBLE.decode(reader)
            13 -> bytes_duplicate = ProtoAdapter.UINT64.decode(reader)
            40 -> header_bytes_duplicate = ProtoAdapter.UINT64.decode(reader)
            14 -> bitrate_duplicate = ProtoAdapter.DOUBLE.decode(reader)
            15 -> packets_padding = ProtoAdapter.UINT32.decode(reader)
            16 -> packet_padding_rate = ProtoAdapter.DOUBLE.decode(reader)
            17 -> bytes_padding = ProtoAdapter.UINT64.decode(reader)
            41 -> header_bytes_padding = ProtoAdapter.UINT64.decode(reader)
            18 -> bitrate_padding = ProtoAdapter.DOUBLE.decode(reader)
            19 -> packets_out_of_order = ProtoAdapter.UINT32.decode(reader)
            20 -> frames = ProtoAdapter.UINT32.decode(reader)
            21 -> frame_rate = ProtoAdapter.DOUBLE.decode(reader)
            22 -> jitter_current = ProtoAdapter.DOUBLE.decode(reader)
            23 -> jitter_max = ProtoAdapter.DOUBLE.decode(reader)
            // Each tag-24 record decodes to a one-entry map that is merged with putAll; a repeated
            // key keeps the later value, so records {1=3} then {1=5} give {1=5}.
            24 -> gap_histogram.putAll(gap_histogramAdapter.decode(reader))
            25 -> nacks = ProtoAdapter.UINT32.decode(reader)
            37 -> nack_acks = ProtoAdapter.UINT32.decode(reader)
            26 -> nack_misses = ProtoAdapter.UINT32.decode(reader)
            38 -> nack_repeated = ProtoAdapter.UINT32.decode(reader)
            27 -> plis = ProtoAdapter.UINT32.decode(reader)
            28 -> last_pli = ProtoAdapter.INSTANT.decode(reader)
            29 -> firs = ProtoAdapter.UINT32.decode(reader)
            30 -> last_fir = ProtoAdapter.INSTANT.decode(reader)
            31 -> rtt_current = ProtoAdapter.UINT32.decode(reader)
            32 -> rtt_max = ProtoAdapter.UINT32.decode(reader)
            33 -> key_frames = ProtoAdapter.UINT32.decode(reader)
            34 -> last_key_frame = ProtoAdapter.INSTANT.decode(reader)
            35 -> layer_lock_plis = ProtoAdapter.UINT32.decode(reader)
            36 -> last_layer_lock_pli = ProtoAdapter.INSTANT.decode(reader)
            // A second occurrence of a drift tag replaces the earlier RTPDrift instead of merging
            // the two field by field.
            44 -> packet_drift = RTPDrift.ADAPTER.decode(reader)
            45 -> ntp_report_drift = RTPDrift.ADAPTER.decode(reader)
            46 -> rebased_report_drift = RTPDrift.ADAPTER.decode(reader)
            47 -> received_report_drift = RTPDrift.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Builds the message once after every tag is read; named arguments make each local land in
        // its own parameter regardless of order.
        return RTPStats(
          start_time = start_time,
          end_time = end_time,
          duration = duration,
          packets = packets,
          packet_rate = packet_rate,
          bytes = bytes,
          header_bytes = header_bytes,
          bitrate = bitrate,
          packets_lost = packets_lost,
          packet_loss_rate = packet_loss_rate,
          packet_loss_percentage = packet_loss_percentage,
          packets_duplicate = packets_duplicate,
          packet_duplicate_rate = packet_duplicate_rate,
          bytes_duplicate = bytes_duplicate,
          header_bytes_duplicate = header_bytes_duplicate,
          bitrate_duplicate = bitrate_duplicate,
          packets_padding = packets_padding,
          packet_padding_rate = packet_padding_rate,
          bytes_padding = bytes_padding,
          header_bytes_padding = header_bytes_padding,
          bitrate_padding = bitrate_padding,
          packets_out_of_order = packets_out_of_order,
          frames = frames,
          frame_rate = frame_rate,
          jitter_current = jitter_current,
          jitter_max = jitter_max,
          gap_histogram = gap_histogram,
          nacks = nacks,
          nack_acks = nack_acks,
          nack_misses = nack_misses,
          nack_repeated = nack_repeated,
          plis = plis,
          last_pli = last_pli,
          firs = firs,
          last_fir = last_fir,
          rtt_current = rtt_current,
          rtt_max = rtt_max,
          key_frames = key_frames,
          last_key_frame = last_key_frame,
          layer_lock_plis = layer_lock_plis,
          last_layer_lock_pli = last_layer_lock_pli,
          packet_drift = packet_drift,
          ntp_report_drift = ntp_report_drift,
          rebased_report_drift = rebased_report_drift,
          received_report_drift = received_report_drift,
          unknownFields = unknownFields
        )
      }

      // Returns a copy for redacted output. Each timestamp and drift sub-message passes through
      // its own adapter's redact, and unknownFields are cleared to ByteString.EMPTY. All numeric
      // fields and gap_histogram are kept as they are, and null fields stay null because of the
      // ?.let calls.
      override fun redact(`value`: RTPStats): RTPStats = value.copy(
        start_time = value.start_time?.let(ProtoAdapter.INSTANT::redact),
        end_time = value.end_time?.let(ProtoAdapter.INSTANT::redact),
        last_pli = value.last_pli?.let(ProtoAdapter.INSTANT::redact),
        last_fir = value.last_fir?.let(ProtoAdapter.INSTANT::redact),
        last_key_frame = value.last_key_frame?.let(ProtoAdapter.INSTANT::redact),
        last_layer_lock_pli = value.last_layer_lock_pli?.let(ProtoAdapter.INSTANT::redact),
        packet_drift = value.packet_drift?.let(RTPDrift.ADAPTER::redact),
        ntp_report_drift = value.ntp_report_drift?.let(RTPDrift.ADAPTER::redact),
        rebased_report_drift = value.rebased_report_drift?.let(RTPDrift.ADAPTER::redact),
        received_report_drift = value.received_report_drift?.let(RTPDrift.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    // With an explicit value, Java serialization does not compute an id from the class shape, so
    // adding or removing fields does not by itself change it.
    private const val serialVersionUID: Long = 0L
  }
}
