/*
 * Defines a protocol buffer message that answers a numbered request with a status reason, a text
 * message and at most one echoed request from the "request" oneof, plus its enum of reasons and a
 * binary adapter. Callers build values through the constructor or `copy`, and both paths run the
 * init check that keeps the oneof to one set member. The companion `ADAPTER` sizes, encodes,
 * decodes and redacts values, calling each nested type's own adapter for the oneof members. Field
 * tags 1 to 11 tie the constructor properties, `encodedSize`, both `encode` methods and `decode`
 * together, so all of them must change in step.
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
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Scalar fields marked OMIT_IDENTITY are left off the wire when they equal their defaults (0, OK,
 * empty string), so a decoded default and a field that was never sent cannot be told apart. The
 * eight nullable fields share the "request" oneof, and null means that member is absent.
 */
public class RequestResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#UINT32",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestId",
    schemaIndex = 0,
  )
  public val request_id: Int = 0,
  @field:WireField(
    tag = 2,
    adapter = "livekit.RequestResponse${'$'}Reason#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val reason: Reason = Reason.OK,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val message: String = "",
  @field:WireField(
    tag = 4,
    adapter = "livekit.TrickleRequest#ADAPTER",
    oneofName = "request",
    schemaIndex = 3,
  )
  public val trickle: TrickleRequest? = null,
  @field:WireField(
    tag = 5,
    adapter = "livekit.AddTrackRequest#ADAPTER",
    jsonName = "addTrack",
    oneofName = "request",
    schemaIndex = 4,
  )
  public val add_track: AddTrackRequest? = null,
  @field:WireField(
    tag = 6,
    adapter = "livekit.MuteTrackRequest#ADAPTER",
    oneofName = "request",
    schemaIndex = 5,
  )
  public val mute: MuteTrackRequest? = null,
  @field:WireField(
    tag = 7,
    adapter = "livekit.UpdateParticipantMetadata#ADAPTER",
    jsonName = "updateMetadata",
    oneofName = "request",
    schemaIndex = 6,
  )
  public val update_metadata: UpdateParticipantMetadata? = null,
  @field:WireField(
    tag = 8,
    adapter = "livekit.UpdateLocalAudioTrack#ADAPTER",
    jsonName = "updateAudioTrack",
    oneofName = "request",
    schemaIndex = 7,
  )
  public val update_audio_track: UpdateLocalAudioTrack? = null,
  @field:WireField(
    tag = 9,
    adapter = "livekit.UpdateLocalVideoTrack#ADAPTER",
    jsonName = "updateVideoTrack",
    oneofName = "request",
    schemaIndex = 8,
  )
  public val update_video_track: UpdateLocalVideoTrack? = null,
  @field:WireField(
    tag = 10,
    adapter = "livekit.PublishDataTrackRequest#ADAPTER",
    jsonName = "publishDataTrack",
    oneofName = "request",
    schemaIndex = 9,
  )
  public val publish_data_track: PublishDataTrackRequest? = null,
  @field:WireField(
    tag = 11,
    adapter = "livekit.UnpublishDataTrackRequest#ADAPTER",
    jsonName = "unpublishDataTrack",
    oneofName = "request",
    schemaIndex = 10,
  )
  public val unpublish_data_track: UnpublishDataTrackRequest? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<RequestResponse, Nothing>(ADAPTER, unknownFields) {
  init {
    // `require` throws IllegalArgumentException when two or more oneof members are non-null.
    // Because `decode` passes every member it read to the constructor, input carrying both tag 4
    // and tag 5 fails here instead of keeping only the last one.
    require(countNonNull(trickle, add_track, mute, update_metadata, update_audio_track,
        update_video_track, publish_data_track, unpublish_data_track) <= 1) {
      "At most one of trickle, add_track, mute, update_metadata, update_audio_track, update_video_track, publish_data_track, unpublish_data_track may be non-null"
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // This always throws AssertionError and is hidden from Kotlin callers, so changed values must
  // come from `copy` or the constructor.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Unknown fields take part in equality, so two values whose known fields match but whose
  // leftover wire bytes differ are not equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RequestResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (request_id != other.request_id) return false
    if (reason != other.reason) return false
    if (message != other.message) return false
    if (trickle != other.trickle) return false
    if (add_track != other.add_track) return false
    if (mute != other.mute) return false
    if (update_metadata != other.update_metadata) return false
    if (update_audio_track != other.update_audio_track) return false
    if (update_video_track != other.update_video_track) return false
    if (publish_data_track != other.publish_data_track) return false
    if (unpublish_data_track != other.unpublish_data_track) return false
    return true
  }

  override fun hashCode(): Int {
    // The inherited `hashCode` field caches the result, and 0 means not yet computed, so a hash
    // that really works out to 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies by 37 and adds the next field's hash. For example, a running value of
      // 1 followed by request_id 5 gives 1 * 37 + 5 = 42, and an absent oneof member adds 0.
      result = result * 37 + request_id.hashCode()
      result = result * 37 + reason.hashCode()
      result = result * 37 + message.hashCode()
      result = result * 37 + (trickle?.hashCode() ?: 0)
      result = result * 37 + (add_track?.hashCode() ?: 0)
      result = result * 37 + (mute?.hashCode() ?: 0)
      result = result * 37 + (update_metadata?.hashCode() ?: 0)
      result = result * 37 + (update_audio_track?.hashCode() ?: 0)
      result = result * 37 + (update_video_track?.hashCode() ?: 0)
      result = result * 37 + (publish_data_track?.hashCode() ?: 0)
      result = result * 37 + (unpublish_data_track?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // The three scalar fields always appear, even at their defaults, while oneof members appear
    // only when set. For example, a default value prints request_id=0, reason=OK and an empty
    // message inside RequestResponse{...}.
    val result = mutableListOf<String>()
    result += "request_id=$request_id"
    result += "reason=$reason"
    // The message text is passed through sanitize before it is placed in the string.
    result += """message=${sanitize(message)}"""
    if (trickle != null) result += "trickle=$trickle"
    if (add_track != null) result += "add_track=$add_track"
    if (mute != null) result += "mute=$mute"
    if (update_metadata != null) result += "update_metadata=$update_metadata"
    if (update_audio_track != null) result += "update_audio_track=$update_audio_track"
    if (update_video_track != null) result += "update_video_track=$update_video_track"
    if (publish_data_track != null) result += "publish_data_track=$publish_data_track"
    if (unpublish_data_track != null) result += "unpublish_data_track=$unpublish_data_track"
    return result.joinToString(prefix = "RequestResponse{", separator = ", ", postfix = "}")
  }

  // Every argument defaults to the current value, so setting a new oneof member without passing
  // null for the one already set trips the init check.
  public fun copy(
    request_id: Int = this.request_id,
    reason: Reason = this.reason,
    message: String = this.message,
    trickle: TrickleRequest? = this.trickle,
    add_track: AddTrackRequest? = this.add_track,
    mute: MuteTrackRequest? = this.mute,
    update_metadata: UpdateParticipantMetadata? = this.update_metadata,
    update_audio_track: UpdateLocalAudioTrack? = this.update_audio_track,
    update_video_track: UpdateLocalVideoTrack? = this.update_video_track,
    publish_data_track: PublishDataTrackRequest? = this.publish_data_track,
    unpublish_data_track: UnpublishDataTrackRequest? = this.unpublish_data_track,
    unknownFields: ByteString = this.unknownFields,
  ): RequestResponse = RequestResponse(request_id, reason, message, trickle, add_track, mute,
      update_metadata, update_audio_track, update_video_track, publish_data_track,
      unpublish_data_track, unknownFields)

  // Each constant's `value` is the number written on the wire for field 2. OK(0) is the default
  // and is never encoded.
  public enum class Reason(
    override val `value`: Int,
  ) : WireEnum {
    OK(0),
    NOT_FOUND(1),
    NOT_ALLOWED(2),
    LIMIT_EXCEEDED(3),
    QUEUED(4),
    UNSUPPORTED_TYPE(5),
    UNCLASSIFIED_ERROR(6),
    INVALID_HANDLE(7),
    INVALID_NAME(8),
    DUPLICATE_HANDLE(9),
    DUPLICATE_NAME(10),
    ;

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<Reason> = object : EnumAdapter<Reason>(
        Reason::class,
        Syntax.PROTO_3,
        OK,
      ) {
        // Number-to-constant lookup is delegated to the companion function, so an unmatched number
        // yields null, which the adapter reports as an unknown enum constant.
        override fun fromValue(`value`: Int): Reason? = Reason.fromValue(value)
      }

      @JvmStatic
      public fun fromValue(`value`: Int): Reason? = when (value) {
        0 -> OK
        1 -> NOT_FOUND
        2 -> NOT_ALLOWED
        3 -> LIMIT_EXCEEDED
        4 -> QUEUED
        5 -> UNSUPPORTED_TYPE
        6 -> UNCLASSIFIED_ERROR
        7 -> INVALID_HANDLE
        8 -> INVALID_NAME
        9 -> DUPLICATE_HANDLE
        10 -> DUPLICATE_NAME
        else -> null
      }
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<RequestResponse> = object : ProtoAdapter<RequestResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      RequestResponse::class, 
      "type.googleapis.com/livekit.RequestResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // The size must match the bytes written by both `encode` methods, so each scalar skip
      // condition here mirrors the one used there. Unknown field bytes are counted as they are.
      // For example, request_id 300 adds 3 bytes: 1 for the tag key and 2 for the varint.
      override fun encodedSize(`value`: RequestResponse): Int {
        var size = value.unknownFields.size
        // request_id is treated as unsigned, so a negative Int is written as a large unsigned
        // varint rather than rejected.
        if (value.request_id != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.request_id)
        if (value.reason != RequestResponse.Reason.OK) size += RequestResponse.Reason.ADAPTER.encodedSizeWithTag(2, value.reason)
        if (value.message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.message)
        // A null oneof member adds no size, so only the one member that is set contributes bytes.
        size += TrickleRequest.ADAPTER.encodedSizeWithTag(4, value.trickle)
        size += AddTrackRequest.ADAPTER.encodedSizeWithTag(5, value.add_track)
        size += MuteTrackRequest.ADAPTER.encodedSizeWithTag(6, value.mute)
        size += UpdateParticipantMetadata.ADAPTER.encodedSizeWithTag(7, value.update_metadata)
        size += UpdateLocalAudioTrack.ADAPTER.encodedSizeWithTag(8, value.update_audio_track)
        size += UpdateLocalVideoTrack.ADAPTER.encodedSizeWithTag(9, value.update_video_track)
        size += PublishDataTrackRequest.ADAPTER.encodedSizeWithTag(10, value.publish_data_track)
        size += UnpublishDataTrackRequest.ADAPTER.encodedSizeWithTag(11, value.unpublish_data_track)
        return size
      }

      // The forward writer emits fields in ascending tag order and appends any preserved unknown
      // bytes at the end.
      override fun encode(writer: ProtoWriter, `value`: RequestResponse) {
        if (value.request_id != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.request_id)
        if (value.reason != RequestResponse.Reason.OK) RequestResponse.Reason.ADAPTER.encodeWithTag(writer, 2, value.reason)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.message)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 4, value.trickle)
        AddTrackRequest.ADAPTER.encodeWithTag(writer, 5, value.add_track)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 6, value.mute)
        UpdateParticipantMetadata.ADAPTER.encodeWithTag(writer, 7, value.update_metadata)
        UpdateLocalAudioTrack.ADAPTER.encodeWithTag(writer, 8, value.update_audio_track)
        UpdateLocalVideoTrack.ADAPTER.encodeWithTag(writer, 9, value.update_video_track)
        PublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 10, value.publish_data_track)
        UnpublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 11, value.unpublish_data_track)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds the output from back to front, so fields go in descending tag
      // order with unknown bytes first, which yields the same layout as the forward writer.
      override fun encode(writer: ReverseProtoWriter, `value`: RequestResponse) {
        writer.writeBytes(value.unknownFields)
        UnpublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 11, value.unpublish_data_track)
        PublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 10, value.publish_data_track)
        UpdateLocalVideoTrack.ADAPTER.encodeWithTag(writer, 9, value.update_video_track)
        UpdateLocalAudioTrack.ADAPTER.encodeWithTag(writer, 8, value.update_audio_track)
        UpdateParticipantMetadata.ADAPTER.encodeWithTag(writer, 7, value.update_metadata)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 6, value.mute)
        AddTrackRequest.ADAPTER.encodeWithTag(writer, 5, value.add_track)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 4, value.trickle)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.message)
        if (value.reason != RequestResponse.Reason.OK) RequestResponse.Reason.ADAPTER.encodeWithTag(writer, 2, value.reason)
        if (value.request_id != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.request_id)
      }

      // Each local starts at the field's default, so a tag missing from the input leaves that
      // default in the result.
      override fun decode(reader: ProtoReader): RequestResponse {
        var request_id: Int = 0
        var reason: RequestResponse.Reason = RequestResponse.Reason.OK
        var message: String = ""
        var trickle: TrickleRequest? = null
        var add_track: AddTrackRequest? = null
        var mute: MuteTrackRequest? = null
        var update_metadata: UpdateParticipantMetadata? = null
        var update_audio_track: UpdateLocalAudioTrack? = null
        var update_video_track: UpdateLocalVideoTrack? = null
        var publish_data_track: PublishDataTrackRequest? = null
        var unpublish_data_track: UnpublishDataTrackRequest? = null
        // `forEachTag` runs the lambda once for each field read and returns the bytes of fields
        // routed to the unknown handlers, which become `unknownFields`.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // When a tag repeats, the later assignment replaces the earlier one. For nested
            // messages this means the last occurrence wins and the occurrences are not merged.
            1 -> request_id = ProtoAdapter.UINT32.decode(reader)
            // A reason number with no constant, such as 42, leaves `reason` at OK and is saved as
            // a varint unknown field under tag 2, so re-encoding keeps the original number.
            2 -> try {
              reason = RequestResponse.Reason.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> message = ProtoAdapter.STRING.decode(reader)
            4 -> trickle = TrickleRequest.ADAPTER.decode(reader)
            5 -> add_track = AddTrackRequest.ADAPTER.decode(reader)
            6 -> mute = MuteTrackRequest.ADAPTER.decode(reader)
            7 -> update_metadata = UpdateParticipantMetadata.ADAPTER.decode(reader)
            8 -> update_audio_track = UpdateLocalAudioTrack.ADAPTER.decode(reader)
            9 -> update_video_track = UpdateLocalVideoTrack.ADAPTER.decode(reader)
            10 -> publish_data_track = PublishDataTrackRequest.ADAPTER.decode(reader)
            11 -> unpublish_data_track = UnpublishDataTrackRequest.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // The constructor applies the oneof check, so input that carries more than one member ends
        // decoding with an exception.
        return RequestResponse(
          request_id = request_id,
          reason = reason,
          message = message,
          trickle = trickle,
          add_track = add_track,
          mute = mute,
          update_metadata = update_metadata,
          update_audio_track = update_audio_track,
          update_video_track = update_video_track,
          publish_data_track = publish_data_track,
          unpublish_data_track = unpublish_data_track,
          unknownFields = unknownFields
        )
      }

      // Redaction runs the matching nested adapter on whichever oneof member is set, empties
      // `unknownFields`, and keeps request_id, reason and message as they are.
      override fun redact(`value`: RequestResponse): RequestResponse = value.copy(
        trickle = value.trickle?.let(TrickleRequest.ADAPTER::redact),
        add_track = value.add_track?.let(AddTrackRequest.ADAPTER::redact),
        mute = value.mute?.let(MuteTrackRequest.ADAPTER::redact),
        update_metadata = value.update_metadata?.let(UpdateParticipantMetadata.ADAPTER::redact),
        update_audio_track = value.update_audio_track?.let(UpdateLocalAudioTrack.ADAPTER::redact),
        update_video_track = value.update_video_track?.let(UpdateLocalVideoTrack.ADAPTER::redact),
        publish_data_track = value.publish_data_track?.let(PublishDataTrackRequest.ADAPTER::redact),
        unpublish_data_track = value.unpublish_data_track?.let(UnpublishDataTrackRequest.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * The serialization version is fixed at 0.
     */
    private const val serialVersionUID: Long = 0L
  }
}
