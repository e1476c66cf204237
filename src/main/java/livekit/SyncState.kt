/*
 * SyncState is an immutable proto3 message holding an optional answer and offer (both session
 * descriptions), an optional subscription update and six repeated lists. Instances come from the
 * constructor or copy, and both turn every list into an immutable copy. The companion ADAPTER
 * measures, writes and reads the message, keying every field on the same tag numbers 1 through 8.
 * Fields under tags it does not know are kept as raw bytes in unknownFields, written back on
 * encode and counted in equals and hashCode, so a decode followed by an encode keeps them.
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
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Constructor parameters follow tag order 1 to 8, while the properties below are declared in a
 * different order; code that calls the constructor positionally must follow this parameter list.
 */
public class SyncState(
  answer: SessionDescription? = null,
  subscription: UpdateSubscription? = null,
  publish_tracks: List<TrackPublishedResponse> = emptyList(),
  data_channels: List<DataChannelInfo> = emptyList(),
  offer: SessionDescription? = null,
  track_sids_disabled: List<String> = emptyList(),
  datachannel_receive_states: List<DataChannelReceiveState> = emptyList(),
  publish_data_tracks: List<PublishDataTrackResponse> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SyncState, Nothing>(ADAPTER, unknownFields) {
  @WireField(
    tag = 1,
    adapter = "livekit.SessionDescription#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  /**
   * With OMIT_IDENTITY, null means the field is absent, and the adapter writes nothing for it.
   */
  public val answer: SessionDescription? = answer

  @WireField(
    tag = 2,
    adapter = "livekit.UpdateSubscription#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val subscription: UpdateSubscription? = subscription

  @WireField(
    tag = 5,
    adapter = "livekit.SessionDescription#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 4,
  )
  /**
   * Declared third but carried on tag 5 with schemaIndex 4; the adapter methods below, not this
   * declaration order, decide where it sits on the wire.
   */
  public val offer: SessionDescription? = offer

  @WireField(
    tag = 3,
    adapter = "livekit.TrackPublishedResponse#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "publishTracks",
    schemaIndex = 2,
  )
  /**
   * immutableCopyOf stores a read-only copy, so later changes to the caller's list do not reach
   * this message; the name string only labels errors.
   */
  public val publish_tracks: List<TrackPublishedResponse> =
      immutableCopyOf("publish_tracks", publish_tracks)

  @WireField(
    tag = 4,
    adapter = "livekit.DataChannelInfo#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "dataChannels",
    schemaIndex = 3,
  )
  public val data_channels: List<DataChannelInfo> = immutableCopyOf("data_channels", data_channels)

  @WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REPEATED,
    jsonName = "trackSidsDisabled",
    schemaIndex = 5,
  )
  /**
   * Plain strings are encoded with the built-in STRING adapter, one record per element.
   */
  public val track_sids_disabled: List<String> =
      immutableCopyOf("track_sids_disabled", track_sids_disabled)

  @WireField(
    tag = 7,
    adapter = "livekit.DataChannelReceiveState#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "datachannelReceiveStates",
    schemaIndex = 6,
  )
  public val datachannel_receive_states: List<DataChannelReceiveState> =
      immutableCopyOf("datachannel_receive_states", datachannel_receive_states)

  @WireField(
    tag = 8,
    adapter = "livekit.PublishDataTrackResponse#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "publishDataTracks",
    schemaIndex = 7,
  )
  public val publish_data_tracks: List<PublishDataTrackResponse> =
      immutableCopyOf("publish_data_tracks", publish_data_tracks)

  /**
   * Each argument defaults to the current value, so naming one field yields a new message that
   * differs only there; the lists pass through the constructor again and are copied once more.
   */
  public fun copy(
    answer: SessionDescription? = this.answer,
    subscription: UpdateSubscription? = this.subscription,
    publish_tracks: List<TrackPublishedResponse> = this.publish_tracks,
    data_channels: List<DataChannelInfo> = this.data_channels,
    offer: SessionDescription? = this.offer,
    track_sids_disabled: List<String> = this.track_sids_disabled,
    datachannel_receive_states: List<DataChannelReceiveState> = this.datachannel_receive_states,
    publish_data_tracks: List<PublishDataTrackResponse> = this.publish_data_tracks,
    unknownFields: ByteString = this.unknownFields,
  ): SyncState = SyncState(answer, subscription, publish_tracks, data_channels, offer,
      track_sids_disabled, datachannel_receive_states, publish_data_tracks, unknownFields)

  @Deprecated(message = "Shouldn't be used in Kotlin", level =
      DeprecationLevel.HIDDEN)
  /**
   * Always throws, and it is hidden from Kotlin callers; use copy to derive changed instances.
   */
  public override fun newBuilder(): Nothing =
      throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Equality needs the same unknown bytes as well as equal known fields; lists are compared
   * element by element in order, so the same elements in another order are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SyncState) return false
    if (unknownFields != other.unknownFields) return false
    if (answer != other.answer) return false
    if (subscription != other.subscription) return false
    if (publish_tracks != other.publish_tracks) return false
    if (data_channels != other.data_channels) return false
    if (offer != other.offer) return false
    if (track_sids_disabled != other.track_sids_disabled) return false
    if (datachannel_receive_states != other.datachannel_receive_states) return false
    if (publish_data_tracks != other.publish_data_tracks) return false
    return true
  }

  /**
   * The result is cached in super.hashCode, and zero stands for not yet computed, so a message
   * whose hash really is zero is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each field folds in by multiplying by 37 and adding, and Int overflow wraps; answer is
      // followed by seven more steps, so changing its hash by 1 shifts the result by 37^7 before
      // wrapping.
      result = result * 37 + (answer?.hashCode() ?: 0)
      result = result * 37 + (subscription?.hashCode() ?: 0)
      result = result * 37 + publish_tracks.hashCode()
      result = result * 37 + data_channels.hashCode()
      result = result * 37 + (offer?.hashCode() ?: 0)
      result = result * 37 + track_sids_disabled.hashCode()
      result = result * 37 + datachannel_receive_states.hashCode()
      result = result * 37 + publish_data_tracks.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Only non-null and non-empty fields are printed, so a default message prints SyncState{}, and
   * one with only offer set prints SyncState{offer=...}; unknownFields never appear.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    if (answer != null) result += """answer=$answer"""
    if (subscription != null) result += """subscription=$subscription"""
    if (publish_tracks.isNotEmpty()) result += """publish_tracks=$publish_tracks"""
    if (data_channels.isNotEmpty()) result += """data_channels=$data_channels"""
    if (offer != null) result += """offer=$offer"""
    // The string list goes through sanitize before it is printed, unlike the message lists.
    if (track_sids_disabled.isNotEmpty()) result +=
        """track_sids_disabled=${sanitize(track_sids_disabled)}"""
    if (datachannel_receive_states.isNotEmpty()) result +=
        """datachannel_receive_states=$datachannel_receive_states"""
    if (publish_data_tracks.isNotEmpty()) result += """publish_data_tracks=$publish_data_tracks"""
    return result.joinToString(prefix = "SyncState{", separator = ", ", postfix = "}")
  }

  public companion object {
    /**
     * Length-delimited proto3 adapter registered under the type URL and source file given here;
     * every nested field delegates to that type's own ADAPTER.
     */
    @JvmField
    public val ADAPTER: ProtoAdapter<SyncState> = object : ProtoAdapter<SyncState>(
      FieldEncoding.LENGTH_DELIMITED, 
      SyncState::class, 
      "type.googleapis.com/livekit.SyncState", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Sums the tagged size of each field plus the raw unknown bytes; null singles and empty
      // lists add zero. It must agree with both encode methods, which rely on it for length
      // prefixes.
      public override fun encodedSize(`value`: SyncState): Int {
        var size = value.unknownFields.size
        size += SessionDescription.ADAPTER.encodedSizeWithTag(1, value.answer)
        size += UpdateSubscription.ADAPTER.encodedSizeWithTag(2, value.subscription)
        size += TrackPublishedResponse.ADAPTER.asRepeated().encodedSizeWithTag(3,
            value.publish_tracks)
        size += DataChannelInfo.ADAPTER.asRepeated().encodedSizeWithTag(4, value.data_channels)
        size += SessionDescription.ADAPTER.encodedSizeWithTag(5, value.offer)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.track_sids_disabled)
        size += DataChannelReceiveState.ADAPTER.asRepeated().encodedSizeWithTag(7,
            value.datachannel_receive_states)
        size += PublishDataTrackResponse.ADAPTER.asRepeated().encodedSizeWithTag(8,
            value.publish_data_tracks)
        return size
      }

      // The forward writer emits fields in ascending tag order and appends the unknown bytes last.
      public override fun encode(writer: ProtoWriter, `value`: SyncState) {
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.answer)
        UpdateSubscription.ADAPTER.encodeWithTag(writer, 2, value.subscription)
        TrackPublishedResponse.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.publish_tracks)
        DataChannelInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.data_channels)
        SessionDescription.ADAPTER.encodeWithTag(writer, 5, value.offer)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.track_sids_disabled)
        DataChannelReceiveState.ADAPTER.asRepeated().encodeWithTag(writer, 7,
            value.datachannel_receive_states)
        PublishDataTrackResponse.ADAPTER.asRepeated().encodeWithTag(writer, 8,
            value.publish_data_tracks)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds output from the end backwards, so the steps run in the opposite
      // order, unknown bytes first and then tag 8 down to 1, giving the same byte layout as the
      // forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: SyncState) {
        writer.writeBytes(value.unknownFields)
        PublishDataTrackResponse.ADAPTER.asRepeated().encodeWithTag(writer, 8,
            value.publish_data_tracks)
        DataChannelReceiveState.ADAPTER.asRepeated().encodeWithTag(writer, 7,
            value.datachannel_receive_states)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.track_sids_disabled)
        SessionDescription.ADAPTER.encodeWithTag(writer, 5, value.offer)
        DataChannelInfo.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.data_channels)
        TrackPublishedResponse.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.publish_tracks)
        UpdateSubscription.ADAPTER.encodeWithTag(writer, 2, value.subscription)
        SessionDescription.ADAPTER.encodeWithTag(writer, 1, value.answer)
      }

      // Accumulates into locals, then builds one message at the end; every field is optional, so
      // missing tags leave nulls or empty lists.
      public override fun decode(reader: ProtoReader): SyncState {
        var answer: SessionDescription? = null
        var subscription: UpdateSubscription? = null
        val publish_tracks = mutableListOf<TrackPublishedResponse>()
        val data_channels = mutableListOf<DataChannelInfo>()
        var offer: SessionDescription? = null
        val track_sids_disabled = mutableListOf<String>()
        val datachannel_receive_states = mutableListOf<DataChannelReceiveState>()
        val publish_data_tracks = mutableListOf<PublishDataTrackResponse>()
        // forEachTag calls the lambda once per field record and returns the bytes of every record
        // passed to readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each read overwrites the last, so the final
            // occurrence wins; tags 2 and 5 behave the same.
            1 -> answer = SessionDescription.ADAPTER.decode(reader)
            2 -> subscription = UpdateSubscription.ADAPTER.decode(reader)
            // Repeated tags append in wire order, so three tag-3 records give a three-element list
            // in the order they arrived.
            3 -> publish_tracks.add(TrackPublishedResponse.ADAPTER.decode(reader))
            4 -> data_channels.add(DataChannelInfo.ADAPTER.decode(reader))
            5 -> offer = SessionDescription.ADAPTER.decode(reader)
            // Each tag-6 record holds a single string, added as one element.
            6 -> track_sids_disabled.add(ProtoAdapter.STRING.decode(reader))
            7 -> datachannel_receive_states.add(DataChannelReceiveState.ADAPTER.decode(reader))
            8 -> publish_data_tracks.add(PublishDataTrackResponse.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        // The constructor copies these mutable lists into immutable ones, so nothing outside can
        // change them afterwards.
        return SyncState(
          answer = answer,
          subscription = subscription,
          publish_tracks = publish_tracks,
          data_channels = data_channels,
          offer = offer,
          track_sids_disabled = track_sids_disabled,
          datachannel_receive_states = datachannel_receive_states,
          publish_data_tracks = publish_data_tracks,
          unknownFields = unknownFields
        )
      }

      // Nested messages are redacted through their own adapters, singles only when non-null and
      // lists element by element, and unknownFields is cleared; track_sids_disabled is not named,
      // so copy keeps it unchanged.
      public override fun redact(`value`: SyncState): SyncState = value.copy(
        answer = value.answer?.let(SessionDescription.ADAPTER::redact),
        subscription = value.subscription?.let(UpdateSubscription.ADAPTER::redact),
        publish_tracks = value.publish_tracks.redactElements(TrackPublishedResponse.ADAPTER),
        data_channels = value.data_channels.redactElements(DataChannelInfo.ADAPTER),
        offer = value.offer?.let(SessionDescription.ADAPTER::redact),
        datachannel_receive_states =
            value.datachannel_receive_states.redactElements(DataChannelReceiveState.ADAPTER),
        publish_data_tracks =
            value.publish_data_tracks.redactElements(PublishDataTrackResponse.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * A fixed serialVersionUID keeps Java serialization of this class at one stable identifier.
     */
    private const val serialVersionUID: Long = 0L
  }
}
