/*
 * Carries the outcome of a subscription for one track: its id and an err value of
 * SubscriptionError, which defaults to SE_UNKNOWN. ADAPTER writes each field only when it differs
 * from its default and keeps unrecognized tags in unknownFields, so they are written back
 * unchanged. decode has one special case: an err number with no matching enum constant is not an
 * error. It is stored as an unknown varint on tag 2 instead. equals and hashCode cover
 * unknownFields as well as both fields.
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

class SubscriptionResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "trackSid",
    schemaIndex = 0
  )
  val track_sid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "livekit.SubscriptionError#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val err: SubscriptionError = SubscriptionError.SE_UNKNOWN,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<SubscriptionResponse, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws AssertionError and is hidden from Kotlin; use the constructor or copy instead.
   */
  override fun newBuilder(): Nothing {
    throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SubscriptionResponse) return false
    // Unknown bytes take part in equality, including any unmatched err numbers that decode saved.
    if (unknownFields != other.unknownFields) return false
    if (track_sid != other.track_sid) return false
    if (err != other.err) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode is the cache inherited from Message; a computed value of 0 is indistinguishable
    // from "not cached" and is recomputed each time.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + track_sid.hashCode()
      result = result * 37 + err.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * unknownFields are not printed, so an unmatched err number saved by decode does not show here.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """track_sid=${sanitize(track_sid)}"""
    result += """err=$err"""
    return result.joinToString(prefix = "SubscriptionResponse{", separator = ", ", postfix = "}")
  }

  /**
   * Keeps unknownFields unless a new value is passed, which redact relies on.
   */
  fun copy(
    track_sid: String = this.track_sid,
    err: SubscriptionError = this.err,
    unknownFields: ByteString = this.unknownFields
  ): SubscriptionResponse = SubscriptionResponse(track_sid, err, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SubscriptionResponse> = object : ProtoAdapter<SubscriptionResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      SubscriptionResponse::class, 
      "type.googleapis.com/livekit.SubscriptionResponse", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      override fun encodedSize(value: SubscriptionResponse): Int {
        var size = value.unknownFields.size
        // For example, track_sid "TR_1" adds 6 bytes (tag, length and 4 characters), while err at
        // SE_UNKNOWN adds nothing. A response with both defaults therefore sizes to just its
        // unknown bytes.
        if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
        if (value.err != SubscriptionError.SE_UNKNOWN) size +=
            SubscriptionError.ADAPTER.encodedSizeWithTag(2, value.err)
        return size
      }

      override fun encode(writer: ProtoWriter, value: SubscriptionResponse) {
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
        if (value.err != SubscriptionError.SE_UNKNOWN) SubscriptionError.ADAPTER.encodeWithTag(writer,
            2, value.err)
        writer.writeBytes(value.unknownFields)
      }

      // Steps run in reverse because this writer fills from the back: unknown bytes, then tag 2,
      // then tag 1. The output layout matches the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: SubscriptionResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.err != SubscriptionError.SE_UNKNOWN) SubscriptionError.ADAPTER.encodeWithTag(writer,
            2, value.err)
        if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
      }

      override fun decode(reader: ProtoReader): SubscriptionResponse {
        var track_sid: String = ""
        var err: SubscriptionError = SubscriptionError.SE_UNKNOWN
        // Tags are read until the message ends; a repeated tag overwrites the earlier value, and
        // anything sent to readUnknownField or addUnknownField is returned here.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
            // Suppose tag 2 carries 99 and no constant matches it. err keeps its current value
            // (SE_UNKNOWN unless an earlier tag 2 set it). The 99 is saved as an unknown varint,
            // so re-encoding emits tag 2 with 99 again.
            2 -> try {
              err = SubscriptionError.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return SubscriptionResponse(
          track_sid = track_sid,
          err = err,
          unknownFields = unknownFields
        )
      }

      // Only unknown bytes are removed, which also discards any unmatched err numbers kept by
      // decode; track_sid and err stay as they are.
      override fun redact(value: SubscriptionResponse): SubscriptionResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
