/*
 * Defines an immutable protobuf message, livekit.SignalResponse, in which at most one of 28
 * alternative members may be set, alongside raw bytes for fields the schema does not declare. The
 * companion ADAPTER is its codec. encodedSize and the two encode overloads write each non-null
 * member under its tag and carry the unknown bytes through unchanged. decode rebuilds an instance
 * tag by tag, and redact derives a copy with nested messages redacted. The constructor, copy,
 * decode and redact all go through the primary constructor, so its one-of check applies on every
 * path. equals, hashCode and toString walk the same member list in the same order.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Each member maps to one protobuf field via its WireField annotation. Tags run from 1 to 29 with
 * 7 unused, and schemaIndex follows declaration order from 0 to 27. Every member defaults to null,
 * so SignalResponse() is a valid message with nothing selected. jsonName gives the camel-case key
 * wherever it differs from the member name. unknownFields holds the raw bytes of undeclared fields
 * so that they survive a decode followed by a re-encode.
 */
class SignalResponse(
  @field:WireField(
    tag = 1,
    adapter = "livekit.JoinResponse#ADAPTER",
    oneofName = "message",
    schemaIndex = 0,
  )
  val join: JoinResponse? = null,
  @field:WireField(
    tag = 2,
    adapter = "livekit.SessionDescription#ADAPTER",
    oneofName = "message",
    schemaIndex = 1,
  )
  val answer: SessionDescription? = null,
  @field:WireField(
    tag = 3,
    adapter = "livekit.SessionDescription#ADAPTER",
    oneofName = "message",
    schemaIndex = 2,
  )
  val offer: SessionDescription? = null,
  @field:WireField(
    tag = 4,
    adapter = "livekit.TrickleRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 3,
  )
  val trickle: TrickleRequest? = null,
  @field:WireField(
    tag = 5,
    adapter = "livekit.ParticipantUpdate#ADAPTER",
    oneofName = "message",
    schemaIndex = 4,
  )
  val update: ParticipantUpdate? = null,
  @field:WireField(
    tag = 6,
    adapter = "livekit.TrackPublishedResponse#ADAPTER",
    jsonName = "trackPublished",
    oneofName = "message",
    schemaIndex = 5,
  )
  val track_published: TrackPublishedResponse? = null,
  @field:WireField(
    tag = 8,
    adapter = "livekit.LeaveRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 6,
  )
  val leave: LeaveRequest? = null,
  @field:WireField(
    tag = 9,
    adapter = "livekit.MuteTrackRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 7,
  )
  val mute: MuteTrackRequest? = null,
  @field:WireField(
    tag = 10,
    adapter = "livekit.SpeakersChanged#ADAPTER",
    jsonName = "speakersChanged",
    oneofName = "message",
    schemaIndex = 8,
  )
  val speakers_changed: SpeakersChanged? = null,
  @field:WireField(
    tag = 11,
    adapter = "livekit.RoomUpdate#ADAPTER",
    jsonName = "roomUpdate",
    oneofName = "message",
    schemaIndex = 9,
  )
  val room_update: RoomUpdate? = null,
  @field:WireField(
    tag = 12,
    adapter = "livekit.ConnectionQualityUpdate#ADAPTER",
    jsonName = "connectionQuality",
    oneofName = "message",
    schemaIndex = 10,
  )
  val connection_quality: ConnectionQualityUpdate? = null,
  @field:WireField(
    tag = 13,
    adapter = "livekit.StreamStateUpdate#ADAPTER",
    jsonName = "streamStateUpdate",
    oneofName = "message",
    schemaIndex = 11,
  )
  val stream_state_update: StreamStateUpdate? = null,
  @field:WireField(
    tag = 14,
    adapter = "livekit.SubscribedQualityUpdate#ADAPTER",
    jsonName = "subscribedQualityUpdate",
    oneofName = "message",
    schemaIndex = 12,
  )
  val subscribed_quality_update: SubscribedQualityUpdate? = null,
  @field:WireField(
    tag = 15,
    adapter = "livekit.SubscriptionPermissionUpdate#ADAPTER",
    jsonName = "subscriptionPermissionUpdate",
    oneofName = "message",
    schemaIndex = 13,
  )
  val subscription_permission_update: SubscriptionPermissionUpdate? = null,
  @field:WireField(
    tag = 16,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "refreshToken",
    oneofName = "message",
    schemaIndex = 14,
  )
  val refresh_token: String? = null,
  @field:WireField(
    tag = 17,
    adapter = "livekit.TrackUnpublishedResponse#ADAPTER",
    jsonName = "trackUnpublished",
    oneofName = "message",
    schemaIndex = 15,
  )
  val track_unpublished: TrackUnpublishedResponse? = null,
  @field:WireField(
    tag = 18,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    oneofName = "message",
    schemaIndex = 16,
  )
  val pong: Long? = null,
  @field:WireField(
    tag = 19,
    adapter = "livekit.ReconnectResponse#ADAPTER",
    oneofName = "message",
    schemaIndex = 17,
  )
  val reconnect: ReconnectResponse? = null,
  @field:WireField(
    tag = 20,
    adapter = "livekit.Pong#ADAPTER",
    jsonName = "pongResp",
    oneofName = "message",
    schemaIndex = 18,
  )
  val pong_resp: Pong? = null,
  @field:WireField(
    tag = 21,
    adapter = "livekit.SubscriptionResponse#ADAPTER",
    jsonName = "subscriptionResponse",
    oneofName = "message",
    schemaIndex = 19,
  )
  val subscription_response: SubscriptionResponse? = null,
  @field:WireField(
    tag = 22,
    adapter = "livekit.RequestResponse#ADAPTER",
    jsonName = "requestResponse",
    oneofName = "message",
    schemaIndex = 20,
  )
  val request_response: RequestResponse? = null,
  @field:WireField(
    tag = 23,
    adapter = "livekit.TrackSubscribed#ADAPTER",
    jsonName = "trackSubscribed",
    oneofName = "message",
    schemaIndex = 21,
  )
  val track_subscribed: TrackSubscribed? = null,
  @field:WireField(
    tag = 24,
    adapter = "livekit.RoomMovedResponse#ADAPTER",
    jsonName = "roomMoved",
    oneofName = "message",
    schemaIndex = 22,
  )
  val room_moved: RoomMovedResponse? = null,
  @field:WireField(
    tag = 25,
    adapter = "livekit.MediaSectionsRequirement#ADAPTER",
    jsonName = "mediaSectionsRequirement",
    oneofName = "message",
    schemaIndex = 23,
  )
  val media_sections_requirement: MediaSectionsRequirement? = null,
  @field:WireField(
    tag = 26,
    adapter = "livekit.SubscribedAudioCodecUpdate#ADAPTER",
    jsonName = "subscribedAudioCodecUpdate",
    oneofName = "message",
    schemaIndex = 24,
  )
  val subscribed_audio_codec_update: SubscribedAudioCodecUpdate? = null,
  @field:WireField(
    tag = 27,
    adapter = "livekit.PublishDataTrackResponse#ADAPTER",
    jsonName = "publishDataTrackResponse",
    oneofName = "message",
    schemaIndex = 25,
  )
  val publish_data_track_response: PublishDataTrackResponse? = null,
  @field:WireField(
    tag = 28,
    adapter = "livekit.UnpublishDataTrackResponse#ADAPTER",
    jsonName = "unpublishDataTrackResponse",
    oneofName = "message",
    schemaIndex = 26,
  )
  val unpublish_data_track_response: UnpublishDataTrackResponse? = null,
  @field:WireField(
    tag = 29,
    adapter = "livekit.DataTrackSubscriberHandles#ADAPTER",
    jsonName = "dataTrackSubscriberHandles",
    oneofName = "message",
    schemaIndex = 27,
  )
  val data_track_subscriber_handles: DataTrackSubscriberHandles? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SignalResponse, Nothing>(ADAPTER, unknownFields) {
  // countNonNull counts the members that are not null, and require throws IllegalArgumentException
  // with the text below when that count reaches two or more. A count of zero passes, so an empty
  // selection is legal. For example, SignalResponse(join = j, pong = 1L) counts 2 and fails at
  // construction. A member added to the one-of must also be added to this call and to the message
  // text, or the check would let it coexist with another member.
  init {
    require(countNonNull(join, answer, offer, trickle, update, track_published, leave, mute, speakers_changed, room_update, connection_quality, stream_state_update, subscribed_quality_update, subscription_permission_update, refresh_token, track_unpublished, pong, reconnect, pong_resp, subscription_response, request_response, track_subscribed, room_moved, media_sections_requirement, subscribed_audio_codec_update, publish_data_track_response, unpublish_data_track_response, data_track_subscriber_handles) <= 1) {
      "At most one of join, answer, offer, trickle, update, track_published, leave, mute, speakers_changed, room_update, connection_quality, stream_state_update, subscribed_quality_update, subscription_permission_update, refresh_token, track_unpublished, pong, reconnect, pong_resp, subscription_response, request_response, track_subscribed, room_moved, media_sections_requirement, subscribed_audio_codec_update, publish_data_track_response, unpublish_data_track_response, data_track_subscriber_handles may be non-null"
    }
  }

  // The HIDDEN deprecation level makes this invisible to Kotlin callers. The message is declared
  // with Nothing as its builder type, so any call that still reaches it ends in an AssertionError.
  // To derive a changed instance, use copy instead.
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Structural equality that returns early on identity and returns false for any other class.
  // After that it compares unknownFields and then each one-of member in declaration order, using
  // == so that each member's own equals decides.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SignalResponse) return false
    // Because the raw unknown bytes are compared first, two messages decoded from inputs that
    // differ only in an unrecognized field are unequal, even when every declared member matches.
    if (unknownFields != other.unknownFields) return false
    if (join != other.join) return false
    if (answer != other.answer) return false
    if (offer != other.offer) return false
    if (trickle != other.trickle) return false
    if (update != other.update) return false
    if (track_published != other.track_published) return false
    if (leave != other.leave) return false
    if (mute != other.mute) return false
    if (speakers_changed != other.speakers_changed) return false
    if (room_update != other.room_update) return false
    if (connection_quality != other.connection_quality) return false
    if (stream_state_update != other.stream_state_update) return false
    if (subscribed_quality_update != other.subscribed_quality_update) return false
    if (subscription_permission_update != other.subscription_permission_update) return false
    if (refresh_token != other.refresh_token) return false
    if (track_unpublished != other.track_unpublished) return false
    if (pong != other.pong) return false
    if (reconnect != other.reconnect) return false
    if (pong_resp != other.pong_resp) return false
    if (subscription_response != other.subscription_response) return false
    if (request_response != other.request_response) return false
    if (track_subscribed != other.track_subscribed) return false
    if (room_moved != other.room_moved) return false
    if (media_sections_requirement != other.media_sections_requirement) return false
    if (subscribed_audio_codec_update != other.subscribed_audio_codec_update) return false
    if (publish_data_track_response != other.publish_data_track_response) return false
    if (unpublish_data_track_response != other.unpublish_data_track_response) return false
    if (data_track_subscriber_handles != other.data_track_subscriber_handles) return false
    return true
  }

  // Computes the hash lazily and caches it in the inherited hashCode field. The cache is sound
  // because every member, unknownFields included, is fixed at construction.
  override fun hashCode(): Int {
    var result = hashCode
    // The hash starts from the unknownFields hash, and each member then folds in as result * 37
    // plus its own hash, or plus 0 for null; Int overflow just wraps. Example: an unknownFields
    // hash of 5 and a join hash of 2 give 5 * 37 + 2 = 187, and the null answer then gives 187 *
    // 37 = 6919. If the final result is 0, it cannot be told apart from "not yet computed", so
    // that message recomputes on every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (join?.hashCode() ?: 0)
      result = result * 37 + (answer?.hashCode() ?: 0)
      result = result * 37 + (offer?.hashCode() ?: 0)
      result = result * 37 + (trickle?.hashCode() ?: 0)
      result = result * 37 + (update?.hashCode() ?: 0)
      result = result * 37 + (track_published?.hashCode() ?: 0)
      result = result * 37 + (leave?.hashCode() ?: 0)
      result = result * 37 + (mute?.hashCode() ?: 0)
      result = result * 37 + (speakers_changed?.hashCode() ?: 0)
      result = result * 37 + (room_update?.hashCode() ?: 0)
      result = result * 37 + (connection_quality?.hashCode() ?: 0)
      result = result * 37 + (stream_state_update?.hashCode() ?: 0)
      result = result * 37 + (subscribed_quality_update?.hashCode() ?: 0)
      result = result * 37 + (subscription_permission_update?.hashCode() ?: 0)
      result = result * 37 + (refresh_token?.hashCode() ?: 0)
      result = result * 37 + (track_unpublished?.hashCode() ?: 0)
      result = result * 37 + (pong?.hashCode() ?: 0)
      result = result * 37 + (reconnect?.hashCode() ?: 0)
      result = result * 37 + (pong_resp?.hashCode() ?: 0)
      result = result * 37 + (subscription_response?.hashCode() ?: 0)
      result = result * 37 + (request_response?.hashCode() ?: 0)
      result = result * 37 + (track_subscribed?.hashCode() ?: 0)
      result = result * 37 + (room_moved?.hashCode() ?: 0)
      result = result * 37 + (media_sections_requirement?.hashCode() ?: 0)
      result = result * 37 + (subscribed_audio_codec_update?.hashCode() ?: 0)
      result = result * 37 + (publish_data_track_response?.hashCode() ?: 0)
      result = result * 37 + (unpublish_data_track_response?.hashCode() ?: 0)
      result = result * 37 + (data_track_subscriber_handles?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  // Lists only the non-null members, as name=value pairs in declaration order, wrapped in
  // SignalResponse{...}. A message holding only pong = 5 prints SignalResponse{pong=5}, and one
  // with nothing set prints SignalResponse{}. unknownFields is not printed, and nested values
  // appear through their own toString.
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (join != null) result += """join=$join"""
    if (answer != null) result += """answer=$answer"""
    if (offer != null) result += """offer=$offer"""
    if (trickle != null) result += """trickle=$trickle"""
    if (update != null) result += """update=$update"""
    if (track_published != null) result += """track_published=$track_published"""
    if (leave != null) result += """leave=$leave"""
    if (mute != null) result += """mute=$mute"""
    if (speakers_changed != null) result += """speakers_changed=$speakers_changed"""
    if (room_update != null) result += """room_update=$room_update"""
    if (connection_quality != null) result += """connection_quality=$connection_quality"""
    if (stream_state_update != null) result += """stream_state_update=$stream_state_update"""
    if (subscribed_quality_update != null) result += """subscribed_quality_update=$subscribed_quality_update"""
    if (subscription_permission_update != null) result += """subscription_permission_update=$subscription_permission_update"""
    // The token text goes through sanitize instead of being interpolated directly like
    // the other members.
    if (refresh_token != null) result += """refresh_token=${sanitize(refresh_token)}"""
    if (track_unpublished != null) result += """track_unpublished=$track_unpublished"""
    if (pong != null) result += """pong=$pong"""
    if (reconnect != null) result += """reconnect=$reconnect"""
    if (pong_resp != null) result += """pong_resp=$pong_resp"""
    if (subscription_response != null) result += """subscription_response=$subscription_response"""
    if (request_response != null) result += """request_response=$request_response"""
    if (track_subscribed != null) result += """track_subscribed=$track_subscribed"""
    if (room_moved != null) result += """room_moved=$room_moved"""
    if (media_sections_requirement != null) result += """media_sections_requirement=$media_sections_requirement"""
    if (subscribed_audio_codec_update != null) result += """subscribed_audio_codec_update=$subscribed_audio_codec_update"""
    if (publish_data_track_response != null) result += """publish_data_track_response=$publish_data_track_response"""
    if (unpublish_data_track_response != null) result += """unpublish_data_track_response=$unpublish_data_track_response"""
    if (data_track_subscriber_handles != null) result += """data_track_subscriber_handles=$data_track_subscriber_handles"""
    return result.joinToString(prefix = "SignalResponse{", separator = ", ", postfix = "}")
  }

  // Builds a new instance from this one with the named members replaced; omitted members keep
  // their current values. The result passes through the primary constructor, so the one-of check
  // still applies. On a message whose join is set, copy(pong = 1L) throws, while copy(join = null,
  // pong = 1L) switches the selected member. Nested objects are passed along by reference, not
  // duplicated.
  fun copy(
    join: JoinResponse? = this.join,
    answer: SessionDescription? = this.answer,
    offer: SessionDescription? = this.offer,
    trickle: TrickleRequest? = this.trickle,
    update: ParticipantUpdate? = this.update,
    track_published: TrackPublishedResponse? = this.track_published,
    leave: LeaveRequest? = this.leave,
    mute: MuteTrackRequest? = this.mute,
    speakers_changed: SpeakersChanged? = this.speakers_changed,
    room_update: RoomUpdate? = this.room_update,
    connection_quality: ConnectionQualityUpdate? = this.connection_quality,
    stream_state_update: StreamStateUpdate? = this.stream_state_update,
    subscribed_quality_update: SubscribedQualityUpdate? = this.subscribed_quality_update,
    subscription_permission_update: SubscriptionPermissionUpdate? = this.subscription_permission_update,
    refresh_token: String? = this.refresh_token,
    track_unpublished: TrackUnpublishedResponse? = this.track_unpublished,
    pong: Long? = this.pong,
    reconnect: ReconnectResponse? = this.reconnect,
    pong_resp: Pong? = this.pong_resp,
    subscription_response: SubscriptionResponse? = this.subscription_response,
    request_response: RequestResponse? = this.request_response,
    track_subscribed: TrackSubscribed? = this.track_subscribed,
    room_moved: RoomMovedResponse? = this.room_moved,
    media_sections_requirement: MediaSectionsRequirement? = this.media_sections_requirement,
    subscribed_audio_codec_update: SubscribedAudioCodecUpdate? = this.subscribed_audio_codec_update,
    publish_data_track_response: PublishDataTrackResponse? = this.publish_data_track_response,
    unpublish_data_track_response: UnpublishDataTrackResponse? = this.unpublish_data_track_response,
    data_track_subscriber_handles: DataTrackSubscriberHandles? = this.data_track_subscriber_handles,
    unknownFields: ByteString = this.unknownFields,
  ): SignalResponse = SignalResponse(join, answer, offer, trickle, update, track_published, leave,
      mute, speakers_changed, room_update, connection_quality, stream_state_update,
      subscribed_quality_update, subscription_permission_update, refresh_token, track_unpublished,
      pong, reconnect, pong_resp, subscription_response, request_response, track_subscribed,
      room_moved, media_sections_requirement, subscribed_audio_codec_update,
      publish_data_track_response, unpublish_data_track_response, data_track_subscriber_handles,
      unknownFields)

  companion object {
    // Fixed version id for Java serialization of this message class.
    private const val serialVersionUID: Long = 0L

    // The codec for this message. Its constructor arguments are: length-delimited wire encoding,
    // so the message nests inside a parent as a byte run with a length prefix; the Kotlin class;
    // the type URL type.googleapis.com/livekit.SignalResponse, which is the form used when the
    // message is packed into an Any; proto3 syntax; no identity value; and livekit_rtc.proto as
    // the source schema file. @JvmField exposes it as a plain static field, which matches the
    // Type#ADAPTER references in the WireField annotations above.
    @JvmField
    val ADAPTER: ProtoAdapter<SignalResponse> = object : ProtoAdapter<SignalResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SignalResponse::class, 
      "type.googleapis.com/livekit.SignalResponse", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Returns the exact number of bytes encode will produce: the unknown bytes plus, for each
      // member, its key and payload. encodedSizeWithTag returns 0 for a null value. Because of the
      // one-of rule, at most one member term is non-zero. A member added here must be added at the
      // same tag in both encoders, or the length a parent writes would not match the bytes that
      // follow.
      override fun encodedSize(`value`: SignalResponse): Int {
        var size = value.unknownFields.size
        size += JoinResponse.ADAPTER.encodedSizeWithTag(1, value.join)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.answer)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(3, value.offer)
        size += TrickleRequest.ADAPTER.encodedSizeWithTag(4, value.trickle)
        size += ParticipantUpdate.ADAPTER.encodedSizeWithTag(5, value.update)
        size += TrackPublishedResponse.ADAPTER.encodedSizeWithTag(6, value.track_published)
        // No member uses tag 7. A field 7 on the wire is kept among the unknown bytes by decode
        // and counted in the first term above.
        size += LeaveRequest.ADAPTER.encodedSizeWithTag(8, value.leave)
        size += MuteTrackRequest.ADAPTER.encodedSizeWithTag(9, value.mute)
        size += SpeakersChanged.ADAPTER.encodedSizeWithTag(10, value.speakers_changed)
        size += RoomUpdate.ADAPTER.encodedSizeWithTag(11, value.room_update)
        size += ConnectionQualityUpdate.ADAPTER.encodedSizeWithTag(12, value.connection_quality)
        size += StreamStateUpdate.ADAPTER.encodedSizeWithTag(13, value.stream_state_update)
        size += SubscribedQualityUpdate.ADAPTER.encodedSizeWithTag(14,
            value.subscribed_quality_update)
        size += SubscriptionPermissionUpdate.ADAPTER.encodedSizeWithTag(15,
            value.subscription_permission_update)
        // A set one-of member has no default to skip, so any non-null string is counted. Example:
        // the key (16 << 3) | 2 = 130 needs two varint bytes, so a 10-byte token costs 2 + 1
        // length byte + 10 data bytes, or 13.
        size += ProtoAdapter.STRING.encodedSizeWithTag(16, value.refresh_token)
        size += TrackUnpublishedResponse.ADAPTER.encodedSizeWithTag(17, value.track_unpublished)
        // pong = 0L still counts, because a selected one-of scalar is always written. The key (18
        // << 3) | 0 = 144 takes two varint bytes and the value 0 takes one, so the total is 3
        // bytes.
        size += ProtoAdapter.INT64.encodedSizeWithTag(18, value.pong)
        size += ReconnectResponse.ADAPTER.encodedSizeWithTag(19, value.reconnect)
        size += Pong.ADAPTER.encodedSizeWithTag(20, value.pong_resp)
        size += SubscriptionResponse.ADAPTER.encodedSizeWithTag(21, value.subscription_response)
        size += RequestResponse.ADAPTER.encodedSizeWithTag(22, value.request_response)
        size += TrackSubscribed.ADAPTER.encodedSizeWithTag(23, value.track_subscribed)
        size += RoomMovedResponse.ADAPTER.encodedSizeWithTag(24, value.room_moved)
        size += MediaSectionsRequirement.ADAPTER.encodedSizeWithTag(25,
            value.media_sections_requirement)
        size += SubscribedAudioCodecUpdate.ADAPTER.encodedSizeWithTag(26,
            value.subscribed_audio_codec_update)
        size += PublishDataTrackResponse.ADAPTER.encodedSizeWithTag(27,
            value.publish_data_track_response)
        size += UnpublishDataTrackResponse.ADAPTER.encodedSizeWithTag(28,
            value.unpublish_data_track_response)
        size += DataTrackSubscriberHandles.ADAPTER.encodedSizeWithTag(29,
            value.data_track_subscriber_handles)
        return size
      }

      // Writes the members in ascending tag order, with null members producing no output, then
      // appends the unknown bytes. The output must match encodedSize byte for byte, because the
      // forward writer prefixes a nested message with that size before calling this.
      override fun encode(writer: ProtoWriter, `value`: SignalResponse) {
        JoinResponse.ADAPTER.encodeWithTag(writer, 1, value.join)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.answer)
        SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.offer)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 4, value.trickle)
        ParticipantUpdate.ADAPTER.encodeWithTag(writer, 5, value.update)
        TrackPublishedResponse.ADAPTER.encodeWithTag(writer, 6, value.track_published)
        LeaveRequest.ADAPTER.encodeWithTag(writer, 8, value.leave)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 9, value.mute)
        SpeakersChanged.ADAPTER.encodeWithTag(writer, 10, value.speakers_changed)
        RoomUpdate.ADAPTER.encodeWithTag(writer, 11, value.room_update)
        ConnectionQualityUpdate.ADAPTER.encodeWithTag(writer, 12, value.connection_quality)
        StreamStateUpdate.ADAPTER.encodeWithTag(writer, 13, value.stream_state_update)
        SubscribedQualityUpdate.ADAPTER.encodeWithTag(writer, 14, value.subscribed_quality_update)
        SubscriptionPermissionUpdate.ADAPTER.encodeWithTag(writer, 15,
            value.subscription_permission_update)
        ProtoAdapter.STRING.encodeWithTag(writer, 16, value.refresh_token)
        TrackUnpublishedResponse.ADAPTER.encodeWithTag(writer, 17, value.track_unpublished)
        ProtoAdapter.INT64.encodeWithTag(writer, 18, value.pong)
        ReconnectResponse.ADAPTER.encodeWithTag(writer, 19, value.reconnect)
        Pong.ADAPTER.encodeWithTag(writer, 20, value.pong_resp)
        SubscriptionResponse.ADAPTER.encodeWithTag(writer, 21, value.subscription_response)
        RequestResponse.ADAPTER.encodeWithTag(writer, 22, value.request_response)
        TrackSubscribed.ADAPTER.encodeWithTag(writer, 23, value.track_subscribed)
        RoomMovedResponse.ADAPTER.encodeWithTag(writer, 24, value.room_moved)
        MediaSectionsRequirement.ADAPTER.encodeWithTag(writer, 25,
            value.media_sections_requirement)
        SubscribedAudioCodecUpdate.ADAPTER.encodeWithTag(writer, 26,
            value.subscribed_audio_codec_update)
        PublishDataTrackResponse.ADAPTER.encodeWithTag(writer, 27,
            value.publish_data_track_response)
        UnpublishDataTrackResponse.ADAPTER.encodeWithTag(writer, 28,
            value.unpublish_data_track_response)
        DataTrackSubscriberHandles.ADAPTER.encodeWithTag(writer, 29,
            value.data_track_subscriber_handles)
        // The unknown bytes are written raw with no tag of their own, because readUnknownField
        // kept each field's key together with its payload.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end toward the start, so the calls run in the
      // opposite order: unknown bytes first and tag 1 last. Read front to back, the result has the
      // same layout as the forward encoder's output, with unknown fields trailing. A nested
      // message's length is known once its content has been written, so this path does not need
      // encodedSize to build the prefix.
      override fun encode(writer: ReverseProtoWriter, `value`: SignalResponse) {
        writer.writeBytes(value.unknownFields)
        DataTrackSubscriberHandles.ADAPTER.encodeWithTag(writer, 29,
            value.data_track_subscriber_handles)
        UnpublishDataTrackResponse.ADAPTER.encodeWithTag(writer, 28,
            value.unpublish_data_track_response)
        PublishDataTrackResponse.ADAPTER.encodeWithTag(writer, 27,
            value.publish_data_track_response)
        SubscribedAudioCodecUpdate.ADAPTER.encodeWithTag(writer, 26,
            value.subscribed_audio_codec_update)
        MediaSectionsRequirement.ADAPTER.encodeWithTag(writer, 25,
            value.media_sections_requirement)
        RoomMovedResponse.ADAPTER.encodeWithTag(writer, 24, value.room_moved)
        TrackSubscribed.ADAPTER.encodeWithTag(writer, 23, value.track_subscribed)
        RequestResponse.ADAPTER.encodeWithTag(writer, 22, value.request_response)
        SubscriptionResponse.ADAPTER.encodeWithTag(writer, 21, value.subscription_response)
        Pong.ADAPTER.encodeWithTag(writer, 20, value.pong_resp)
        ReconnectResponse.ADAPTER.encodeWithTag(writer, 19, value.reconnect)
        ProtoAdapter.INT64.encodeWithTag(writer, 18, value.pong)
        TrackUnpublishedResponse.ADAPTER.encodeWithTag(writer, 17, value.track_unpublished)
        ProtoAdapter.STRING.encodeWithTag(writer, 16, value.refresh_token)
        SubscriptionPermissionUpdate.ADAPTER.encodeWithTag(writer, 15,
            value.subscription_permission_update)
        SubscribedQualityUpdate.ADAPTER.encodeWithTag(writer, 14,
            value.subscribed_quality_update)
        StreamStateUpdate.ADAPTER.encodeWithTag(writer, 13, value.stream_state_update)
        ConnectionQualityUpdate.ADAPTER.encodeWithTag(writer, 12, value.connection_quality)
        RoomUpdate.ADAPTER.encodeWithTag(writer, 11, value.room_update)
        SpeakersChanged.ADAPTER.encodeWithTag(writer, 10, value.speakers_changed)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 9, value.mute)
        LeaveRequest.ADAPTER.encodeWithTag(writer, 8, value.leave)
        TrackPublishedResponse.ADAPTER.encodeWithTag(writer, 6, value.track_published)
        ParticipantUpdate.ADAPTER.encodeWithTag(writer, 5, value.update)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 4, value.trickle)
        SessionDescription.ADAPTER.encodeWithTag(writer, 3, value.offer)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.answer)
        JoinResponse.ADAPTER.encodeWithTag(writer, 1, value.join)
      }

      // Gathers each known field into a local variable and builds the message once at the end. If
      // the input carries two different one-of tags, both locals end up set and the constructor's
      // require throws IllegalArgumentException. If the same tag repeats, the later value replaces
      // the earlier one. An input with no fields yields a message with nothing selected.
      override fun decode(reader: ProtoReader): SignalResponse {
        var join: JoinResponse? = null
        var answer: SessionDescription? = null
        var offer: SessionDescription? = null
        var trickle: TrickleRequest? = null
        var update: ParticipantUpdate? = null
        var track_published: TrackPublishedResponse? = null
        var leave: LeaveRequest? = null
        var mute: MuteTrackRequest? = null
        var speakers_changed: SpeakersChanged? = null
        var room_update: RoomUpdate? = null
        var connection_quality: ConnectionQualityUpdate? = null
        var stream_state_update: StreamStateUpdate? = null
        var subscribed_quality_update: SubscribedQualityUpdate? = null
        var subscription_permission_update: SubscriptionPermissionUpdate? = null
        var refresh_token: String? = null
        var track_unpublished: TrackUnpublishedResponse? = null
        var pong: Long? = null
        var reconnect: ReconnectResponse? = null
        var pong_resp: Pong? = null
        var subscription_response: SubscriptionResponse? = null
        var request_response: RequestResponse? = null
        var track_subscribed: TrackSubscribed? = null
        var room_moved: RoomMovedResponse? = null
        var media_sections_requirement: MediaSectionsRequirement? = null
        var subscribed_audio_codec_update: SubscribedAudioCodecUpdate? = null
        var publish_data_track_response: PublishDataTrackResponse? = null
        var unpublish_data_track_response: UnpublishDataTrackResponse? = null
        var data_track_subscriber_handles: DataTrackSubscriberHandles? = null
        // forEachTag reads one tag at a time until this message's bytes are used up. It returns
        // the bytes collected by readUnknownField, which the else branch calls for tag 7 and for
        // any tag not listed, so those fields are carried into the new instance.
        val unknownFields = reader.forEachTag { tag ->
        when (tag) {
          1 -> join = JoinResponse.ADAPTER.decode(reader)
          // Tags 2 and 3 both decode through the SessionDescription adapter. Only the field number
          // decides whether the value lands in answer or in offer.
          2 -> answer = SessionDescription.ADAPTER.decode(reader)
          3 -> offer = SessionDescription.ADAPTER.decode(reader)
          4 -> trickle = TrickleRequest.ADAPTER.decode(reader)
          5 -> update = ParticipantUpdate.ADAPTER.decode(reader)
          6 -> track_published = TrackPublishedResponse.ADAPTER.decode(reader)
          8 -> leave = LeaveRequest.ADAPTER.decode(reader)
          9 -> mute = MuteTrackRequest.ADAPTER.decode(reader)
          10 -> speakers_changed = SpeakersChanged.ADAPTER.decode(reader)
          11 -> room_update = RoomUpdate.ADAPTER.decode(reader)
          12 -> connection_quality = ConnectionQualityUpdate.ADAPTER.decode(reader)
          13 -> stream_state_update = StreamStateUpdate.ADAPTER.decode(reader)
          14 -> subscribed_quality_update = SubscribedQualityUpdate.ADAPTER.decode(reader)
          15 -> subscription_permission_update =
              SubscriptionPermissionUpdate.ADAPTER.decode(reader)
          16 -> refresh_token = ProtoAdapter.STRING.decode(reader)
          17 -> track_unpublished = TrackUnpublishedResponse.ADAPTER.decode(reader)
          // The varint is read as a signed 64-bit value. A decoded 0 is kept as a non-null pong,
          // so pong remains the selected member even at zero.
          18 -> pong = ProtoAdapter.INT64.decode(reader)
          19 -> reconnect = ReconnectResponse.ADAPTER.decode(reader)
          20 -> pong_resp = Pong.ADAPTER.decode(reader)
          21 -> subscription_response = SubscriptionResponse.ADAPTER.decode(reader)
          22 -> request_response = RequestResponse.ADAPTER.decode(reader)
          23 -> track_subscribed = TrackSubscribed.ADAPTER.decode(reader)
          24 -> room_moved = RoomMovedResponse.ADAPTER.decode(reader)
          25 -> media_sections_requirement = MediaSectionsRequirement.ADAPTER.decode(reader)
          26 -> subscribed_audio_codec_update = SubscribedAudioCodecUpdate.ADAPTER.decode(reader)
          27 -> publish_data_track_response = PublishDataTrackResponse.ADAPTER.decode(reader)
          28 -> unpublish_data_track_response = UnpublishDataTrackResponse.ADAPTER.decode(reader)
          29 -> data_track_subscriber_handles = DataTrackSubscriberHandles.ADAPTER.decode(reader)
          else -> reader.readUnknownField(tag)
        }
        }
        // Every local is passed to the constructor by name, and the one-of check runs there on the
        // decoded input.
        return SignalResponse(
          join = join,
          answer = answer,
          offer = offer,
          trickle = trickle,
          update = update,
          track_published = track_published,
          leave = leave,
          mute = mute,
          speakers_changed = speakers_changed,
          room_update = room_update,
          connection_quality = connection_quality,
          stream_state_update = stream_state_update,
          subscribed_quality_update = subscribed_quality_update,
          subscription_permission_update = subscription_permission_update,
          refresh_token = refresh_token,
          track_unpublished = track_unpublished,
          pong = pong,
          reconnect = reconnect,
          pong_resp = pong_resp,
          subscription_response = subscription_response,
          request_response = request_response,
          track_subscribed = track_subscribed,
          room_moved = room_moved,
          media_sections_requirement = media_sections_requirement,
          subscribed_audio_codec_update = subscribed_audio_codec_update,
          publish_data_track_response = publish_data_track_response,
          unpublish_data_track_response = unpublish_data_track_response,
          data_track_subscriber_handles = data_track_subscriber_handles,
          unknownFields = unknownFields
        )
      }

      // Returns a copy in which each nested message member goes through its own adapter's redact,
      // null members stay null and the unknown bytes are cleared. refresh_token and pong are not
      // named in the copy call, so they keep their existing values. At most one member was set to
      // begin with, so the copy passes the constructor's one-of check.
      override fun redact(`value`: SignalResponse): SignalResponse = value.copy(
        join = value.join?.let(JoinResponse.ADAPTER::redact),
        answer = value.answer?.let(SessionDescription.ADAPTER::redact),
        offer = value.offer?.let(SessionDescription.ADAPTER::redact),
        trickle = value.trickle?.let(TrickleRequest.ADAPTER::redact),
        update = value.update?.let(ParticipantUpdate.ADAPTER::redact),
        track_published = value.track_published?.let(TrackPublishedResponse.ADAPTER::redact),
        leave = value.leave?.let(LeaveRequest.ADAPTER::redact),
        mute = value.mute?.let(MuteTrackRequest.ADAPTER::redact),
        speakers_changed = value.speakers_changed?.let(SpeakersChanged.ADAPTER::redact),
        room_update = value.room_update?.let(RoomUpdate.ADAPTER::redact),
        connection_quality = value.connection_quality?.let(ConnectionQualityUpdate.ADAPTER::redact),
        stream_state_update = value.stream_state_update?.let(StreamStateUpdate.ADAPTER::redact),
        subscribed_quality_update = value.subscribed_quality_update?.let(SubscribedQualityUpdate.ADAPTER::redact),
        subscription_permission_update = value.subscription_permission_update?.let(SubscriptionPermissionUpdate.ADAPTER::redact),
        track_unpublished = value.track_unpublished?.let(TrackUnpublishedResponse.ADAPTER::redact),
        reconnect = value.reconnect?.let(ReconnectResponse.ADAPTER::redact),
        pong_resp = value.pong_resp?.let(Pong.ADAPTER::redact),
        subscription_response = value.subscription_response?.let(SubscriptionResponse.ADAPTER::redact),
        request_response = value.request_response?.let(RequestResponse.ADAPTER::redact),
        track_subscribed = value.track_subscribed?.let(TrackSubscribed.ADAPTER::redact),
        room_moved = value.room_moved?.let(RoomMovedResponse.ADAPTER::redact),
        media_sections_requirement = value.media_sections_requirement?.let(MediaSectionsRequirement.ADAPTER::redact),
        subscribed_audio_codec_update = value.subscribed_audio_codec_update?.let(SubscribedAudioCodecUpdate.ADAPTER::redact),
        publish_data_track_response = value.publish_data_track_response?.let(PublishDataTrackResponse.ADAPTER::redact),
        unpublish_data_track_response = value.unpublish_data_track_response?.let(UnpublishDataTrackResponse.ADAPTER::redact),
        data_track_subscriber_handles = value.data_track_subscriber_handles?.let(DataTrackSubscriberHandles.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
