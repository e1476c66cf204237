/*
 * Defines the immutable LiveKit protobuf message that pairs a track sid string with a list of
 * AudioTrackFeature values, plus the Wire adapter that turns it into bytes and back. Encoding and
 * size both skip an empty track_sid. Bytes from fields the decoder does not recognize are kept in
 * unknownFields and written out again after the known fields. Equality, hashing and copy all take
 * unknownFields into account, and redaction only clears that part.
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
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Instances never change after construction. To change a field, use copy, which builds a new
 * instance and keeps unknownFields unless one is passed in.
 */
class UpdateLocalAudioTrack(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "trackSid",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val track_sid: String = "",
  features: List<AudioTrackFeature> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateLocalAudioTrack, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 2,
    adapter = "livekit.AudioTrackFeature#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 1
  )
  /**
   * The message stores its own unmodifiable copy of the list passed in, so later changes to the
   * caller's list do not reach this message.
   */
  val features: List<AudioTrackFeature> = immutableCopyOf("features", features)
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdateLocalAudioTrack) return false
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    if (features != other.features) return false
    return true
  }

  override fun hashCode(): Int {
    // A cached value of 0 means "not computed yet". A message whose real hash happens to be 0 is
    // therefore recomputed on every call, with the same result.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      result = result * 37 + features.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    // track_sid is always printed, even when empty. features is left out when the list is empty.
    if (features.isNotEmpty()) result += """features=$features"""
    return result.joinToString(prefix = "UpdateLocalAudioTrack{", separator = ", ", postfix = "}")
  }

  fun copy(
    track_sid: String = this.track_sid,
    features: List<AudioTrackFeature> = this.features,
    unknownFields: ByteString = this.unknownFields
  ): UpdateLocalAudioTrack = UpdateLocalAudioTrack(track_sid, features, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateLocalAudioTrack> = object : ProtoAdapter<UpdateLocalAudioTrack>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateLocalAudioTrack::class, 
      "type.googleapis.com/livekit.UpdateLocalAudioTrack", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: UpdateLocalAudioTrack): Int {
        var size = value.unknownFields.size
        // An empty track_sid adds no bytes, matching encode, which writes nothing for the proto3
        // default.
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        // Each feature is written as its own tag-2 entry. An empty list adds 0 bytes.
        size += AudioTrackFeature.ADAPTER.asRepeated().encodedSizeWithTag(2, value.features)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateLocalAudioTrack) {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.features)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so the fields are written here in the
      // opposite order: unknown bytes first, then tag 2, then tag 1. The output still reads tag 1,
      // then 2, then unknown bytes.
      override fun encode(writer: ReverseProtoWriter, value: UpdateLocalAudioTrack) {
        writer.writeBytes(value.unknownFields)
        AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.features)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      override fun decode(reader: ProtoReader): UpdateLocalAudioTrack {
        var track_sid: String = ""
        val features = mutableListOf<AudioTrackFeature>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 shows up more than once, the last value read wins.
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            // A feature number that matches no AudioTrackFeature constant is not dropped. For
            // example, a value of 99 is stored as an unknown tag-2 varint 99, so it survives a
            // decode then encode round trip.
            2 -> try {
              AudioTrackFeature.ADAPTER.tryDecode(reader, features)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdateLocalAudioTrack(
          track_sid = track_sid,
          features = features,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are removed. track_sid and features stay as they were.
      override fun redact(value: UpdateLocalAudioTrack): UpdateLocalAudioTrack = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
