/*
 * Defines the Wire protobuf message for the livekit.SignalRequest type and its codec; each
 * instance carries at most one of twenty payloads grouped under the "message" oneof, plus any
 * unrecognised bytes from the wire. Instances are immutable: the constructor checks the oneof
 * rule, `copy` builds a new instance and runs the same check, and equality, hashing and `toString`
 * are derived from the twenty fields plus `unknownFields`. The companion `ADAPTER` links the class
 * to the wire format: `decode` reads tags into locals and then calls the constructor, both
 * `encode` paths write the non-null fields by tag, and `redact` rebuilds an instance through
 * `copy`.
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
import okio.ByteString

/**
 * Each constructor parameter maps to one protobuf field by its `tag` and is tied to the `message`
 * oneof. A `jsonName` is given only where the snake_case Kotlin name differs from the camelCase
 * JSON name. Tag 9 has no field here. `unknownFields` holds the raw bytes of tags this class does
 * not recognise, so they can be written back out unchanged.
 */
public class SignalRequest(
  @field:WireField(
    tag = 1,
    adapter = "livekit.SessionDescription#ADAPTER",
    oneofName = "message",
    schemaIndex = 0,
  )
  public val offer: SessionDescription? = null,
  @field:WireField(
    tag = 2,
    adapter = "livekit.SessionDescription#ADAPTER",
    oneofName = "message",
    schemaIndex = 1,
  )
  public val answer: SessionDescription? = null,
  @field:WireField(
    tag = 3,
    adapter = "livekit.TrickleRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 2,
  )
  public val trickle: TrickleRequest? = null,
  @field:WireField(
    tag = 4,
    adapter = "livekit.AddTrackRequest#ADAPTER",
    jsonName = "addTrack",
    oneofName = "message",
    schemaIndex = 3,
  )
  public val add_track: AddTrackRequest? = null,
  @field:WireField(
    tag = 5,
    adapter = "livekit.MuteTrackRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 4,
  )
  public val mute: MuteTrackRequest? = null,
  @field:WireField(
    tag = 6,
    adapter = "livekit.UpdateSubscription#ADAPTER",
    oneofName = "message",
    schemaIndex = 5,
  )
  public val subscription: UpdateSubscription? = null,
  @field:WireField(
    tag = 7,
    adapter = "livekit.UpdateTrackSettings#ADAPTER",
    jsonName = "trackSetting",
    oneofName = "message",
    schemaIndex = 6,
  )
  public val track_setting: UpdateTrackSettings? = null,
  @field:WireField(
    tag = 8,
    adapter = "livekit.LeaveRequest#ADAPTER",
    oneofName = "message",
    schemaIndex = 7,
  )
  public val leave: LeaveRequest? = null,
  @Deprecated(message = "update_layers is deprecated")
  @field:WireField(
    tag = 10,
    adapter = "livekit.UpdateVideoLayers#ADAPTER",
    jsonName = "updateLayers",
    oneofName = "message",
    schemaIndex = 8,
  )
  public val update_layers: UpdateVideoLayers? = null,
  @field:WireField(
    tag = 11,
    adapter = "livekit.SubscriptionPermission#ADAPTER",
    jsonName = "subscriptionPermission",
    oneofName = "message",
    schemaIndex = 9,
  )
  public val subscription_permission: SubscriptionPermission? = null,
  @field:WireField(
    tag = 12,
    adapter = "livekit.SyncState#ADAPTER",
    jsonName = "syncState",
    oneofName = "message",
    schemaIndex = 10,
  )
  public val sync_state: SyncState? = null,
  @field:WireField(
    tag = 13,
    adapter = "livekit.SimulateScenario#ADAPTER",
    oneofName = "message",
    schemaIndex = 11,
  )
  public val simulate: SimulateScenario? = null,
  @field:WireField(
    tag = 14,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    oneofName = "message",
    schemaIndex = 12,
  )
  public val ping: Long? = null,
  @field:WireField(
    tag = 15,
    adapter = "livekit.UpdateParticipantMetadata#ADAPTER",
    jsonName = "updateMetadata",
    oneofName = "message",
    schemaIndex = 13,
  )
  public val update_metadata: UpdateParticipantMetadata? = null,
  @field:WireField(
    tag = 16,
    adapter = "livekit.Ping#ADAPTER",
    jsonName = "pingReq",
    oneofName = "message",
    schemaIndex = 14,
  )
  public val ping_req: Ping? = null,
  @field:WireField(
    tag = 17,
    adapter = "livekit.UpdateLocalAudioTrack#ADAPTER",
    jsonName = "updateAudioTrack",
    oneofName = "message",
    schemaIndex = 15,
  )
  public val update_audio_track: UpdateLocalAudioTrack? = null,
  @field:WireField(
    tag = 18,
    adapter = "livekit.UpdateLocalVideoTrack#ADAPTER",
    jsonName = "updateVideoTrack",
    oneofName = "message",
    schemaIndex = 16,
  )
  public val update_video_track: UpdateLocalVideoTrack? = null,
  @field:WireField(
    tag = 19,
    adapter = "livekit.PublishDataTrackRequest#ADAPTER",
    jsonName = "publishDataTrackRequest",
    oneofName = "message",
    schemaIndex = 17,
  )
  public val publish_data_track_request: PublishDataTrackRequest? = null,
  @field:WireField(
    tag = 20,
    adapter = "livekit.UnpublishDataTrackRequest#ADAPTER",
    jsonName = "unpublishDataTrackRequest",
    oneofName = "message",
    schemaIndex = 18,
  )
  public val unpublish_data_track_request: UnpublishDataTrackRequest? = null,
  @field:WireField(
    tag = 21,
    adapter = "livekit.UpdateDataSubscription#ADAPTER",
    jsonName = "updateDataSubscription",
    oneofName = "message",
    schemaIndex = 19,
  )
  public val update_data_subscription: UpdateDataSubscription? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SignalRequest, Nothing>(ADAPTER, unknownFields) {
  // Runs on every construction, including those made by `decode`, `copy` and `redact`, so no
  // instance can exist with two oneof members set.
  init {
    // `countNonNull` counts how many arguments are non-null, and `require` throws
    // IllegalArgumentException with the message below if the count is above one. A count of zero
    // is allowed, so an empty request is valid. For example, a payload on the wire carrying both
    // tag 1 and tag 2 decodes into two non-null locals, and construction then fails here.
    require(countNonNull(offer, answer, trickle, add_track, mute, subscription, track_setting, leave, update_layers, subscription_permission, sync_state, simulate, ping, update_metadata, ping_req, update_audio_track, update_video_track, publish_data_track_request, unpublish_data_track_request, update_data_subscription) <= 1) {
      "At most one of offer, answer, trickle, add_track, mute, subscription, track_setting, leave, update_layers, subscription_permission, sync_state, simulate, ping, update_metadata, ping_req, update_audio_track, update_video_track, publish_data_track_request, unpublish_data_track_request, update_data_subscription may be non-null"
    }
  }

  // HIDDEN level removes `newBuilder` from Kotlin callers at compile time, so it can only be
  // reached from Java or through reflection.
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws AssertionError; instances are built through the constructor or `copy`.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Equality is by value across all twenty fields and `unknownFields`; `!=` on the nullable fields
  // delegates to each payload's own `equals` and treats two nulls as equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SignalRequest) return false
    // Unknown bytes count toward equality, so two requests with the same known payload but
    // different unrecognised fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (offer != other.offer) return false
    if (answer != other.answer) return false
    if (trickle != other.trickle) return false
    if (add_track != other.add_track) return false
    if (mute != other.mute) return false
    if (subscription != other.subscription) return false
    if (track_setting != other.track_setting) return false
    if (leave != other.leave) return false
    if (update_layers != other.update_layers) return false
    if (subscription_permission != other.subscription_permission) return false
    if (sync_state != other.sync_state) return false
    if (simulate != other.simulate) return false
    if (ping != other.ping) return false
    if (update_metadata != other.update_metadata) return false
    if (ping_req != other.ping_req) return false
    if (update_audio_track != other.update_audio_track) return false
    if (update_video_track != other.update_video_track) return false
    if (publish_data_track_request != other.publish_data_track_request) return false
    if (unpublish_data_track_request != other.unpublish_data_track_request) return false
    if (update_data_subscription != other.update_data_subscription) return false
    return true
  }

  // Hash is the standard 37-multiplier fold, cached in the `hashCode` field inherited from Message
  // so repeated calls on this immutable object cost nothing.
  override fun hashCode(): Int {
    var result = hashCode
    // Zero means "not yet computed", so a combination whose real hash is 0 is recomputed on every
    // call; the result is the same each time, only the caching is lost.
    if (result == 0) {
      // Worked example: with unknownFields hash h, only `offer` set with hash o, and every other
      // field null (contributing 0), the loop gives h·37^20 + o·37^19 in wrapping Int arithmetic,
      // because `offer` is followed by nineteen more multiplications by 37.
      result = unknownFields.hashCode()
      result = result * 37 + (offer?.hashCode() ?: 0)
      result = result * 37 + (answer?.hashCode() ?: 0)
      result = result * 37 + (trickle?.hashCode() ?: 0)
      result = result * 37 + (add_track?.hashCode() ?: 0)
      result = result * 37 + (mute?.hashCode() ?: 0)
      result = result * 37 + (subscription?.hashCode() ?: 0)
      result = result * 37 + (track_setting?.hashCode() ?: 0)
      result = result * 37 + (leave?.hashCode() ?: 0)
      result = result * 37 + (update_layers?.hashCode() ?: 0)
      result = result * 37 + (subscription_permission?.hashCode() ?: 0)
      result = result * 37 + (sync_state?.hashCode() ?: 0)
      result = result * 37 + (simulate?.hashCode() ?: 0)
      result = result * 37 + (ping?.hashCode() ?: 0)
      result = result * 37 + (update_metadata?.hashCode() ?: 0)
      result = result * 37 + (ping_req?.hashCode() ?: 0)
      result = result * 37 + (update_audio_track?.hashCode() ?: 0)
      result = result * 37 + (update_video_track?.hashCode() ?: 0)
      result = result * 37 + (publish_data_track_request?.hashCode() ?: 0)
      result = result * 37 + (unpublish_data_track_request?.hashCode() ?: 0)
      result = result * 37 + (update_data_subscription?.hashCode() ?: 0)
      // Writing the cache is unsynchronised, but concurrent callers compute the same value, so a
      // race can only repeat the work.
      hashCode = result
    }
    return result
  }

  // Lists only non-null fields in declaration order; `unknownFields` is never printed. A request
  // with nothing set prints as "SignalRequest{}", and one with only ping = 5 prints as
  // "SignalRequest{ping=5}".
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (offer != null) result += """offer=$offer"""
    if (answer != null) result += """answer=$answer"""
    if (trickle != null) result += """trickle=$trickle"""
    if (add_track != null) result += """add_track=$add_track"""
    if (mute != null) result += """mute=$mute"""
    if (subscription != null) result += """subscription=$subscription"""
    if (track_setting != null) result += """track_setting=$track_setting"""
    if (leave != null) result += """leave=$leave"""
    if (update_layers != null) result += """update_layers=$update_layers"""
    if (subscription_permission != null) result += """subscription_permission=$subscription_permission"""
    if (sync_state != null) result += """sync_state=$sync_state"""
    if (simulate != null) result += """simulate=$simulate"""
    if (ping != null) result += """ping=$ping"""
    if (update_metadata != null) result += """update_metadata=$update_metadata"""
    if (ping_req != null) result += """ping_req=$ping_req"""
    if (update_audio_track != null) result += """update_audio_track=$update_audio_track"""
    if (update_video_track != null) result += """update_video_track=$update_video_track"""
    if (publish_data_track_request != null) result += """publish_data_track_request=$publish_data_track_request"""
    if (unpublish_data_track_request != null) result += """unpublish_data_track_request=$unpublish_data_track_request"""
    if (update_data_subscription != null) result += """update_data_subscription=$update_data_subscription"""
    // The prefix and postfix are added even when the list is empty.
    return result.joinToString(prefix = "SignalRequest{", separator = ", ", postfix = "}")
  }

  // Each parameter defaults to the current value, so switching the oneof member requires nulling
  // the old one in the same call. For example, on a request holding `offer`, calling copy(answer =
  // x) alone leaves two members set and the `init` check throws; copy(offer = null, answer = x)
  // succeeds.
  public fun copy(
    offer: SessionDescription? = this.offer,
    answer: SessionDescription? = this.answer,
    trickle: TrickleRequest? = this.trickle,
    add_track: AddTrackRequest? = this.add_track,
    mute: MuteTrackRequest? = this.mute,
    subscription: UpdateSubscription? = this.subscription,
    track_setting: UpdateTrackSettings? = this.track_setting,
    leave: LeaveRequest? = this.leave,
    update_layers: UpdateVideoLayers? = this.update_layers,
    subscription_permission: SubscriptionPermission? = this.subscription_permission,
    sync_state: SyncState? = this.sync_state,
    simulate: SimulateScenario? = this.simulate,
    ping: Long? = this.ping,
    update_metadata: UpdateParticipantMetadata? = this.update_metadata,
    ping_req: Ping? = this.ping_req,
    update_audio_track: UpdateLocalAudioTrack? = this.update_audio_track,
    update_video_track: UpdateLocalVideoTrack? = this.update_video_track,
    publish_data_track_request: PublishDataTrackRequest? = this.publish_data_track_request,
    unpublish_data_track_request: UnpublishDataTrackRequest? = this.unpublish_data_track_request,
    update_data_subscription: UpdateDataSubscription? = this.update_data_subscription,
    unknownFields: ByteString = this.unknownFields,
  ): SignalRequest = SignalRequest(offer, answer, trickle, add_track, mute, subscription,
      track_setting, leave, update_layers, subscription_permission, sync_state, simulate, ping,
      update_metadata, ping_req, update_audio_track, update_video_track,
      publish_data_track_request, unpublish_data_track_request, update_data_subscription,
      unknownFields)

  // Holds the single shared codec; `@JvmField` exposes `ADAPTER` to Java as a plain static field,
  // which the `WireField` annotations of other messages refer to by the
  // "livekit.SignalRequest#ADAPTER" string form.
  public companion object {
    // Fixed serialization version for Java serialization of this Message subclass.
    private const val serialVersionUID: Long = 0L

    // The constructor arguments set length-delimited encoding when this message is nested, the
    // type URL, proto3 syntax and the source schema file name.
    @JvmField
    public val ADAPTER: ProtoAdapter<SignalRequest> = object : ProtoAdapter<SignalRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      SignalRequest::class, 
      "type.googleapis.com/livekit.SignalRequest", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Sums the size of each field including its tag and length prefix; `encodedSizeWithTag`
      // returns 0 for a null value, so only the single set oneof member, plus the unknown bytes,
      // adds to the total.
      override fun encodedSize(value: SignalRequest): Int {
        // Unknown bytes are already encoded with their own tags, so their raw length is counted
        // as-is.
        var size = value.unknownFields.size
        size += SessionDescription.ADAPTER.encodedSizeWithTag(1, value.offer)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(2, value.answer)
        size += TrickleRequest.ADAPTER.encodedSizeWithTag(3, value.trickle)
        size += AddTrackRequest.ADAPTER.encodedSizeWithTag(4, value.add_track)
        size += MuteTrackRequest.ADAPTER.encodedSizeWithTag(5, value.mute)
        size += UpdateSubscription.ADAPTER.encodedSizeWithTag(6, value.subscription)
        size += UpdateTrackSettings.ADAPTER.encodedSizeWithTag(7, value.track_setting)
        size += LeaveRequest.ADAPTER.encodedSizeWithTag(8, value.leave)
        size += UpdateVideoLayers.ADAPTER.encodedSizeWithTag(10, value.update_layers)
        size += SubscriptionPermission.ADAPTER.encodedSizeWithTag(11, value.subscription_permission)
        size += SyncState.ADAPTER.encodedSizeWithTag(12, value.sync_state)
        size += SimulateScenario.ADAPTER.encodedSizeWithTag(13, value.simulate)
        // `ping` uses the varint INT64 encoding, so negative values always take ten bytes on the
        // wire while small positive ones take few.
        size += ProtoAdapter.INT64.encodedSizeWithTag(14, value.ping)
        size += UpdateParticipantMetadata.ADAPTER.encodedSizeWithTag(15, value.update_metadata)
        size += Ping.ADAPTER.encodedSizeWithTag(16, value.ping_req)
        size += UpdateLocalAudioTrack.ADAPTER.encodedSizeWithTag(17, value.update_audio_track)
        size += UpdateLocalVideoTrack.ADAPTER.encodedSizeWithTag(18, value.update_video_track)
        size += PublishDataTrackRequest.ADAPTER.encodedSizeWithTag(19, value.publish_data_track_request)
        size += UnpublishDataTrackRequest.ADAPTER.encodedSizeWithTag(20, value.unpublish_data_track_request)
        size += UpdateDataSubscription.ADAPTER.encodedSizeWithTag(21, value.update_data_subscription)
        return size
      }

      // The forward writer emits fields in ascending tag order and appends the unknown bytes last;
      // `encodeWithTag` writes nothing for a null field.
      override fun encode(writer: ProtoWriter, value: SignalRequest) {
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.offer)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.answer)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 3, value.trickle)
        AddTrackRequest.ADAPTER.encodeWithTag(writer, 4, value.add_track)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 5, value.mute)
        UpdateSubscription.ADAPTER.encodeWithTag(writer, 6, value.subscription)
        UpdateTrackSettings.ADAPTER.encodeWithTag(writer, 7, value.track_setting)
        LeaveRequest.ADAPTER.encodeWithTag(writer, 8, value.leave)
        UpdateVideoLayers.ADAPTER.encodeWithTag(writer, 10, value.update_layers)
        SubscriptionPermission.ADAPTER.encodeWithTag(writer, 11, value.subscription_permission)
        SyncState.ADAPTER.encodeWithTag(writer, 12, value.sync_state)
        SimulateScenario.ADAPTER.encodeWithTag(writer, 13, value.simulate)
        ProtoAdapter.INT64.encodeWithTag(writer, 14, value.ping)
        UpdateParticipantMetadata.ADAPTER.encodeWithTag(writer, 15, value.update_metadata)
        Ping.ADAPTER.encodeWithTag(writer, 16, value.ping_req)
        UpdateLocalAudioTrack.ADAPTER.encodeWithTag(writer, 17, value.update_audio_track)
        UpdateLocalVideoTrack.ADAPTER.encodeWithTag(writer, 18, value.update_video_track)
        PublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 19, value.publish_data_track_request)
        UnpublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 20, value.unpublish_data_track_request)
        UpdateDataSubscription.ADAPTER.encodeWithTag(writer, 21, value.update_data_subscription)
        // Unknown fields go after the known ones, so a decoded message re-encodes with its
        // unrecognised data kept.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end backwards, so fields are written in
      // descending tag order with unknown bytes first. The final bytes then match the forward
      // `encode` exactly: ascending tags, with unknown fields at the end.
      override fun encode(writer: ReverseProtoWriter, value: SignalRequest) {
        writer.writeBytes(value.unknownFields)
        UpdateDataSubscription.ADAPTER.encodeWithTag(writer, 21, value.update_data_subscription)
        UnpublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 20, value.unpublish_data_track_request)
        PublishDataTrackRequest.ADAPTER.encodeWithTag(writer, 19, value.publish_data_track_request)
        UpdateLocalVideoTrack.ADAPTER.encodeWithTag(writer, 18, value.update_video_track)
        UpdateLocalAudioTrack.ADAPTER.encodeWithTag(writer, 17, value.update_audio_track)
        Ping.ADAPTER.encodeWithTag(writer, 16, value.ping_req)
        UpdateParticipantMetadata.ADAPTER.encodeWithTag(writer, 15, value.update_metadata)
        ProtoAdapter.INT64.encodeWithTag(writer, 14, value.ping)
        SimulateScenario.ADAPTER.encodeWithTag(writer, 13, value.simulate)
        SyncState.ADAPTER.encodeWithTag(writer, 12, value.sync_state)
        SubscriptionPermission.ADAPTER.encodeWithTag(writer, 11, value.subscription_permission)
        UpdateVideoLayers.ADAPTER.encodeWithTag(writer, 10, value.update_layers)
        LeaveRequest.ADAPTER.encodeWithTag(writer, 8, value.leave)
        UpdateTrackSettings.ADAPTER.encodeWithTag(writer, 7, value.track_setting)
        UpdateSubscription.ADAPTER.encodeWithTag(writer, 6, value.subscription)
        MuteTrackRequest.ADAPTER.encodeWithTag(writer, 5, value.mute)
        AddTrackRequest.ADAPTER.encodeWithTag(writer, 4, value.add_track)
        TrickleRequest.ADAPTER.encodeWithTag(writer, 3, value.trickle)
        SessionDescription.ADAPTER.encodeWithTag(writer, 2, value.answer)
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.offer)
      }

      // Collects each tag into a local as it is read and builds the message once at the end, so
      // the oneof check in `init` sees the final state of every field.
      override fun decode(reader: ProtoReader): SignalRequest {
        var offer: SessionDescription? = null
        var answer: SessionDescription? = null
        var trickle: TrickleRequest? = null
        var add_track: AddTrackRequest? = null
        var mute: MuteTrackRequest? = null
        var subscription: UpdateSubscription? = null
        var track_setting: UpdateTrackSettings? = null
        var leave: LeaveRequest? = null
        var update_layers: UpdateVideoLayers? = null
        var subscription_permission: SubscriptionPermission? = null
        var sync_state: SyncState? = null
        var simulate: SimulateScenario? = null
        var ping: Long? = null
        var update_metadata: UpdateParticipantMetadata? = null
        var ping_req: Ping? = null
        var update_audio_track: UpdateLocalAudioTrack? = null
        var update_video_track: UpdateLocalVideoTrack? = null
        var publish_data_track_request: PublishDataTrackRequest? = null
        var unpublish_data_track_request: UnpublishDataTrackRequest? = null
        var update_data_subscription: UpdateDataSubscription? = null
        // `forEachTag` loops until the end of this message's bytes and returns, as a ByteString,
        // everything passed to `readUnknownField`. Tag 9 and any tag above 21 fall into the `else`
        // branch and are kept there instead of being dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If the same tag appears more than once, each later occurrence replaces the value
            // decoded earlier instead of being merged with it.
            1 -> offer = SessionDescription.ADAPTER.decode(reader)
            2 -> answer = SessionDescription.ADAPTER.decode(reader)
            3 -> trickle = TrickleRequest.ADAPTER.decode(reader)
            4 -> add_track = AddTrackRequest.ADAPTER.decode(reader)
            5 -> mute = MuteTrackRequest.ADAPTER.decode(reader)
            6 -> subscription = UpdateSubscription.ADAPTER.decode(reader)
            7 -> track_setting = UpdateTrackSettings.ADAPTER.decode(reader)
            8 -> leave = LeaveRequest.ADAPTER.decode(reader)
            10 -> update_layers = UpdateVideoLayers.ADAPTER.decode(reader)
            11 -> subscription_permission = SubscriptionPermission.ADAPTER.decode(reader)
            12 -> sync_state = SyncState.ADAPTER.decode(reader)
            13 -> simulate = SimulateScenario.ADAPTER.decode(reader)
            // The raw varint is read as a signed 64-bit value.
            14 -> ping = ProtoAdapter.INT64.decode(reader)
            15 -> update_metadata = UpdateParticipantMetadata.ADAPTER.decode(reader)
            16 -> ping_req = Ping.ADAPTER.decode(reader)
            17 -> update_audio_track = UpdateLocalAudioTrack.ADAPTER.decode(reader)
            18 -> update_video_track = UpdateLocalVideoTrack.ADAPTER.decode(reader)
            19 -> publish_data_track_request = PublishDataTrackRequest.ADAPTER.decode(reader)
            20 -> unpublish_data_track_request = UnpublishDataTrackRequest.ADAPTER.decode(reader)
            21 -> update_data_subscription = UpdateDataSubscription.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Any input that set two different oneof tags fails here with the IllegalArgumentException
        // from `init`, so a malformed payload surfaces as an exception from `decode`.
        return SignalRequest(
          offer = offer,
          answer = answer,
          trickle = trickle,
          add_track = add_track,
          mute = mute,
          subscription = subscription,
          track_setting = track_setting,
          leave = leave,
          update_layers = update_layers,
          subscription_permission = subscription_permission,
          sync_state = sync_state,
          simulate = simulate,
          ping = ping,
          update_metadata = update_metadata,
          ping_req = ping_req,
          update_audio_track = update_audio_track,
          update_video_track = update_video_track,
          publish_data_track_request = publish_data_track_request,
          unpublish_data_track_request = unpublish_data_track_request,
          update_data_subscription = update_data_subscription,
          unknownFields = unknownFields
        )
      }

      // Builds a copy in which each nested payload is passed through its own adapter's `redact`,
      // and unknown bytes are cleared because their contents cannot be inspected. `ping` is not
      // named in the `copy` call, so its default keeps the current value. Since at most one field
      // is set and each nested `redact` acts on a single field, the result keeps the same oneof
      // member and passes the `init` check.
      override fun redact(value: SignalRequest): SignalRequest = value.copy(
        offer = value.offer?.let(SessionDescription.ADAPTER::redact),
        answer = value.answer?.let(SessionDescription.ADAPTER::redact),
        trickle = value.trickle?.let(TrickleRequest.ADAPTER::redact),
        add_track = value.add_track?.let(AddTrackRequest.ADAPTER::redact),
        mute = value.mute?.let(MuteTrackRequest.ADAPTER::redact),
        subscription = value.subscription?.let(UpdateSubscription.ADAPTER::redact),
        track_setting = value.track_setting?.let(UpdateTrackSettings.ADAPTER::redact),
        leave = value.leave?.let(LeaveRequest.ADAPTER::redact),
        update_layers = value.update_layers?.let(UpdateVideoLayers.ADAPTER::redact),
        subscription_permission =
            value.subscription_permission?.let(SubscriptionPermission.ADAPTER::redact),
        sync_state = value.sync_state?.let(SyncState.ADAPTER::redact),
        simulate = value.simulate?.let(SimulateScenario.ADAPTER::redact),
        update_metadata = value.update_metadata?.let(UpdateParticipantMetadata.ADAPTER::redact),
        ping_req = value.ping_req?.let(Ping.ADAPTER::redact),
        update_audio_track = value.update_audio_track?.let(UpdateLocalAudioTrack.ADAPTER::redact),
        update_video_track = value.update_video_track?.let(UpdateLocalVideoTrack.ADAPTER::redact),
        publish_data_track_request =
            value.publish_data_track_request?.let(PublishDataTrackRequest.ADAPTER::redact),
        unpublish_data_track_request =
            value.unpublish_data_track_request?.let(UnpublishDataTrackRequest.ADAPTER::redact),
        update_data_subscription =
            value.update_data_subscription?.let(UpdateDataSubscription.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
