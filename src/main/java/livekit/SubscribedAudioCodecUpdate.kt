/*
 * Pairs a track_sid string with a list of SubscribedAudioCodec entries as a proto3 message, and
 * hands the sizing, writing, reading and redacting of each list element to
 * SubscribedAudioCodec.ADAPTER. The list given to the constructor is passed through
 * immutableCopyOf rather than stored as it is. On the wire, an empty track_sid is left out and the
 * list becomes one tag-2 record per element. Unknown tags are carried in unknownFields so that
 * they survive a round trip.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

public class SubscribedAudioCodecUpdate(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "trackSid",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val track_sid: String = "",
  subscribed_audio_codecs: List<SubscribedAudioCodec> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<SubscribedAudioCodecUpdate, Nothing>(ADAPTER, unknownFields) {
  /**
   * The list is declared in the class body, not in the constructor, so that the parameter can pass
   * through immutableCopyOf before it is stored; its elements use the nested message adapter under
   * the REPEATED label.
   */
  @field:WireField(
    tag = 2,
    adapter = "livekit.SubscribedAudioCodec#ADAPTER",
    jsonName = "subscribedAudioCodecs",
    label = WireField.Label.REPEATED,
    schemaIndex = 1,
  )
  public val subscribed_audio_codecs: List<SubscribedAudioCodec> =
      immutableCopyOf("subscribed_audio_codecs", subscribed_audio_codecs)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscribedAudioCodecUpdate) return false
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    // List equality compares the elements pairwise in order, so the same codecs in a different
    // order are not equal.
    if (subscribed_audio_codecs != other.subscribed_audio_codecs) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      // The list hash is built from each element's own hashCode, which every SubscribedAudioCodec
      // caches on its own.
      result = result * 37 + subscribed_audio_codecs.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    // An empty list is left out of the text, but track_sid is always printed, even when it is
    // empty.
    if (subscribed_audio_codecs.isNotEmpty()) result += """subscribed_audio_codecs=$subscribed_audio_codecs"""
    return result.joinToString(prefix = "SubscribedAudioCodecUpdate{", separator = ", ", postfix = "}")
  }

  public fun copy(
    track_sid: String = this.track_sid,
    subscribed_audio_codecs: List<SubscribedAudioCodec> = this.subscribed_audio_codecs,
    unknownFields: ByteString = this.unknownFields,
  ): SubscribedAudioCodecUpdate = SubscribedAudioCodecUpdate(track_sid, subscribed_audio_codecs,
      unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SubscribedAudioCodecUpdate> = object :
        ProtoAdapter<SubscribedAudioCodecUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscribedAudioCodecUpdate::class, 
      "type.googleapis.com/livekit.SubscribedAudioCodecUpdate", 
      Syntax.PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      public override fun encodedSize(`value`: SubscribedAudioCodecUpdate): Int {
        var size = value.unknownFields.size
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        // The repeated adapter counts a tag and a length prefix for each element, and an empty
        // list adds 0; for example, one element of 8 bytes costs 1 + 1 + 8 = 10 bytes.
        size += SubscribedAudioCodec.ADAPTER.asRepeated().encodedSizeWithTag(2,
            value.subscribed_audio_codecs)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: SubscribedAudioCodecUpdate): Unit {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        // In forward order, tag 1 comes before the list, and the list comes before the unknown
        // bytes.
        SubscribedAudioCodec.ADAPTER.asRepeated().encodeWithTag(writer, 2,
            value.subscribed_audio_codecs)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: SubscribedAudioCodecUpdate):
          Unit {
        // The unknown bytes are written first here because the reverse writer prepends, so the
        // finished bytes come out in the same order as the forward encode.
        writer.writeBytes(value.unknownFields)
        SubscribedAudioCodec.ADAPTER.asRepeated().encodeWithTag(writer, 2,
            value.subscribed_audio_codecs)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      public override fun decode(reader: ProtoReader): SubscribedAudioCodecUpdate {
        var track_sid: String = ""
        // Each tag-2 record decodes into one element and is appended, so the wire order is kept
        // and duplicates remain.
        val subscribed_audio_codecs = mutableListOf<SubscribedAudioCodec>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            // Each record is read as one length-delimited nested SubscribedAudioCodec, together
            // with that element's own unknown fields.
            2 -> subscribed_audio_codecs.add(SubscribedAudioCodec.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscribedAudioCodecUpdate(
          track_sid = track_sid,
          subscribed_audio_codecs = subscribed_audio_codecs,
          unknownFields = unknownFields
        )
      }

      // Redacting runs every element through SubscribedAudioCodec.ADAPTER, which clears each
      // element's unknown fields, and it also clears this message's unknown fields; track_sid is
      // kept as it is.
      public override fun redact(`value`: SubscribedAudioCodecUpdate): SubscribedAudioCodecUpdate =
          value.copy(
        subscribed_audio_codecs = value.subscribed_audio_codecs.redactElements(SubscribedAudioCodec.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
