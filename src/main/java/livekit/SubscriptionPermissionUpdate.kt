/*
 * Holds one permission change as an immutable protobuf message: a participant id, a track id and
 * whether access is allowed. The companion ADAPTER is its codec. encodedSize and both encode
 * overloads skip any field left at its default and append the unrecognized bytes kept in
 * unknownFields. decode starts from the defaults, overwrites them from whichever tags arrive and
 * collects the rest. Because equals and hashCode include unknownFields, a decode followed by an
 * encode keeps tags this class does not know.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * update participant's subscription permissions
 */
class SubscriptionPermissionUpdate(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "participantSid",
    schemaIndex = 0
  )
  val participant_sid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "trackSid",
    schemaIndex = 1
  )
  val track_sid: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val allowed: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SubscriptionPermissionUpdate, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws AssertionError and is hidden from Kotlin, so Kotlin callers build values with
   * the constructor or copy.
   */
  override fun newBuilder(): Nothing {
    throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscriptionPermissionUpdate) return false
    // Unknown bytes count toward equality, so two decodes that differ only in tags other than 1 to
    // 3 are not equal.
    if (unknownFields != other.unknownFields) return false
    if (participant_sid != other.participant_sid) return false
    if (track_sid != other.track_sid) return false
    if (allowed != other.allowed) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode is the cache inherited from Message, where 0 means not yet computed, so a result
    // that itself comes out as 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + participant_sid.hashCode()
      result = result * 37 + track_sid.hashCode()
      result = result * 37 + allowed.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * unknownFields are left out of the text; only the three declared fields appear.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """participant_sid=${sanitize(participant_sid)}"""
    result += """track_sid=${sanitize(track_sid)}"""
    result += """allowed=$allowed"""
    return result.joinToString(prefix = "SubscriptionPermissionUpdate{", separator = ", ", postfix =
        "}")
  }

  /**
   * Unknown fields carry over unless replaced, which is what lets redact drop them alone.
   */
  fun copy(
    participant_sid: String = this.participant_sid,
    track_sid: String = this.track_sid,
    allowed: Boolean = this.allowed,
    unknownFields: ByteString = this.unknownFields
  ): SubscriptionPermissionUpdate = SubscriptionPermissionUpdate(participant_sid, track_sid,
      allowed, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SubscriptionPermissionUpdate> = object :
        ProtoAdapter<SubscriptionPermissionUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscriptionPermissionUpdate::class, 
      "type.googleapis.com/livekit.SubscriptionPermissionUpdate", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Must match exactly what encode writes. For example, participant_sid "PA_1", an empty
      // track_sid and allowed true give 1 tag byte, 1 length byte and 4 characters (6 bytes), plus
      // 1 tag byte and 1 value byte (2 bytes). That totals 8 bytes plus any unknown bytes.
      override fun encodedSize(value: SubscriptionPermissionUpdate): Int {
        var size = value.unknownFields.size
        if (value.participant_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.participant_sid)
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.track_sid)
        if (value.allowed != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.allowed)
        return size
      }

      // The forward writer emits tags in ascending order, with unknown bytes last.
      override fun encode(writer: ProtoWriter, value: SubscriptionPermissionUpdate) {
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.track_sid)
        if (value.allowed != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.allowed)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the back, so the steps run in the opposite order:
      // unknown bytes first, then tags 3, 2 and 1. This yields the same layout as the forward
      // encode.
      override fun encode(writer: ReverseProtoWriter, value: SubscriptionPermissionUpdate) {
        writer.writeBytes(value.unknownFields)
        if (value.allowed != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.allowed)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.track_sid)
        if (value.participant_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.participant_sid)
      }

      override fun decode(reader: ProtoReader): SubscriptionPermissionUpdate {
        var participant_sid: String = ""
        var track_sid: String = ""
        var allowed: Boolean = false
        // forEachTag loops to the end of the message and returns the bytes of every tag handed to
        // readUnknownField. A repeated tag overwrites the earlier value, and an absent tag leaves
        // its default.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> participant_sid = ProtoAdapter.STRING.decode(reader)
            2 -> track_sid = ProtoAdapter.STRING.decode(reader)
            3 -> allowed = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscriptionPermissionUpdate(
          participant_sid = participant_sid,
          track_sid = track_sid,
          allowed = allowed,
          unknownFields = unknownFields
        )
      }

      // Only unknown fields are dropped; none of the three fields is marked for redaction, so the
      // ids and the flag survive.
      override fun redact(value: SubscriptionPermissionUpdate): SubscriptionPermissionUpdate =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
