/*
 * Defines an immutable proto3 message that carries one text segment: an id, the text, start and
 * end times, a final flag and a language. A companion Wire ProtoAdapter converts it to and from
 * bytes. Encoding skips any field that holds its default value, and encodedSize uses exactly the
 * same checks, so the size it reports matches the bytes written. Decoding starts from the defaults
 * and overwrites them tag by tag. Tags it does not recognize are kept in unknownFields and written
 * out again on encode, so a decode followed by an encode keeps them.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Every field defaults to its proto3 identity value, and OMIT_IDENTITY keeps those values off the
 * wire. start_time and end_time are UINT64 on the wire but are held in a signed Long, so wire
 * values above Long.MAX_VALUE show up as negative numbers.
 */
public data class TranscriptionSegment(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val id: String = "",
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val text: String = "",
  @WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "startTime",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val start_time: Long = 0L,
  @WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#UINT64",
    jsonName = "endTime",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  public val end_time: Long = 0L,
  @WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 4,
    declaredName = "final",
  )
  public val final_: Boolean = false,
  @WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 5,
  )
  public val language: String = "",
  override val unknownFields: ByteString = ByteString.EMPTY,
) : Message<TranscriptionSegment, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * This always throws; create instances with the constructor's named arguments or with copy.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields take part in equality, so two segments with the same declared fields but
   * different retained unknown bytes are not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TranscriptionSegment) return false
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    if (text != other.text) return false
    if (start_time != other.start_time) return false
    if (end_time != other.end_time) return false
    if (final_ != other.final_) return false
    if (language != other.language) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, and 0 means "not yet computed". A hash
   * that really comes out as 0 is therefore recomputed on every call. Each field is folded in with
   * a multiplier of 37, starting from the unknownFields hash.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      result = result * 37 + text.hashCode()
      result = result * 37 + start_time.hashCode()
      result = result * 37 + end_time.hashCode()
      result = result * 37 + final_.hashCode()
      result = result * 37 + language.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * String fields go through sanitize, while numbers and the flag are printed as they are.
   * unknownFields never appear in the output.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    result += """text=${sanitize(text)}"""
    result += """start_time=$start_time"""
    result += """end_time=$end_time"""
    result += """final_=$final_"""
    result += """language=${sanitize(language)}"""
    return result.joinToString(prefix = "TranscriptionSegment{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TranscriptionSegment> = object :
        ProtoAdapter<TranscriptionSegment>(
      FieldEncoding.LENGTH_DELIMITED, 
      TranscriptionSegment::class, 
      "type.googleapis.com/livekit.TranscriptionSegment", 
      PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // The checks here must match those in both encode methods, or length prefixes will disagree
      // with the real output. For example, id "ab" adds 4 bytes: one key byte for tag 1, one
      // length byte and two content bytes.
      public override fun encodedSize(value: TranscriptionSegment): Int {
        var size = value.unknownFields.size
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        if (value.text != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.text)
        if (value.start_time != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(3,
            value.start_time)
        if (value.end_time != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(4, value.end_time)
        if (value.final_ != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.final_)
        if (value.language != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.language)
        return size
      }

      // The forward writer emits fields in ascending tag order and appends the retained unknown
      // bytes last.
      public override fun encode(writer: ProtoWriter, value: TranscriptionSegment) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.text)
        if (value.start_time != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.start_time)
        if (value.end_time != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.end_time)
        if (value.final_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.final_)
        if (value.language != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.language)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the back, so the calls run in reverse order. The
      // finished bytes then match the forward encoder, with unknownFields still at the end.
      public override fun encode(writer: ReverseProtoWriter, value: TranscriptionSegment) {
        writer.writeBytes(value.unknownFields)
        if (value.language != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.language)
        if (value.final_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.final_)
        if (value.end_time != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.end_time)
        if (value.start_time != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.start_time)
        if (value.text != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.text)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      // A field missing from the input keeps its default. If a tag appears more than once, the
      // last value read wins.
      public override fun decode(reader: ProtoReader): TranscriptionSegment {
        var id: String = ""
        var text: String = ""
        var start_time: Long = 0L
        var end_time: Long = 0L
        var final_: Boolean = false
        var language: String = ""
        // forEachTag gathers every readUnknownField result and returns it as the ByteString that
        // becomes unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            2 -> text = ProtoAdapter.STRING.decode(reader)
            3 -> start_time = ProtoAdapter.UINT64.decode(reader)
            4 -> end_time = ProtoAdapter.UINT64.decode(reader)
            5 -> final_ = ProtoAdapter.BOOL.decode(reader)
            6 -> language = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TranscriptionSegment(
          id = id,
          text = text,
          start_time = start_time,
          end_time = end_time,
          final_ = final_,
          language = language,
          unknownFields = unknownFields
        )
      }

      // Redaction only discards the retained unknown bytes; text, id and every other declared
      // field are copied unchanged.
      public override fun redact(value: TranscriptionSegment): TranscriptionSegment = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
