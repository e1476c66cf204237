/*
 * Defines an immutable proto3 message holding a candidate string, a SignalTarget and a final flag,
 * together with its Wire ProtoAdapter. PUBLISHER is the identity value for target, so, like an
 * empty string or false, it is never written. On decode, a target number the enum does not know
 * does not fail the message. Instead it is stored in unknownFields, where encode writes it out
 * again.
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
 * Defaults match the identity values that the adapter skips: an empty candidate string, PUBLISHER
 * and false.
 */
public data class TrickleRequest(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val candidateInit: String = "",
  @WireField(
    tag = 2,
    adapter = "livekit.SignalTarget#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val target: SignalTarget = SignalTarget.PUBLISHER,
  @WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
    declaredName = "final",
  )
  public val final_: Boolean = false,
  override val unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrickleRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * This always throws; build instances through the constructor or copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Retained unknown bytes, which include any unrecognized target number, count toward equality.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TrickleRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (candidateInit != other.candidateInit) return false
    if (target != other.target) return false
    if (final_ != other.final_) return false
    return true
  }

  /**
   * The hash is cached the same way as in the other message. A computed value of 0 is not
   * remembered, so it is recomputed on every call.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + candidateInit.hashCode()
      result = result * 37 + target.hashCode()
      result = result * 37 + final_.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * target is printed with its own toString, and only candidateInit is passed through sanitize.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """candidateInit=${sanitize(candidateInit)}"""
    result += """target=$target"""
    result += """final_=$final_"""
    return result.joinToString(prefix = "TrickleRequest{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrickleRequest> = object : ProtoAdapter<TrickleRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      TrickleRequest::class, 
      "type.googleapis.com/livekit.TrickleRequest", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // A PUBLISHER target adds 0 bytes, because it is left out exactly as both encode methods
      // leave it out.
      public override fun encodedSize(value: TrickleRequest): Int {
        var size = value.unknownFields.size
        if (value.candidateInit != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.candidateInit)
        if (value.target != SignalTarget.PUBLISHER) size += SignalTarget.ADAPTER.encodedSizeWithTag(2, value.target)
        if (value.final_ != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.final_)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: TrickleRequest) {
        if (value.candidateInit != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.candidateInit)
        if (value.target != SignalTarget.PUBLISHER) SignalTarget.ADAPTER.encodeWithTag(writer, 2,
            value.target)
        if (value.final_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.final_)
        writer.writeBytes(value.unknownFields)
      }

      // Writing happens back to front, so unknownFields go first and tag 1 goes last. This yields
      // the same byte order as the forward encoder.
      public override fun encode(writer: ReverseProtoWriter, value: TrickleRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.final_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.final_)
        if (value.target != SignalTarget.PUBLISHER) SignalTarget.ADAPTER.encodeWithTag(writer, 2, value.target)
        if (value.candidateInit != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.candidateInit)
      }

      public override fun decode(reader: ProtoReader): TrickleRequest {
        var candidateInit: String = ""
        var target: SignalTarget = SignalTarget.PUBLISHER
        var final_: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> candidateInit = ProtoAdapter.STRING.decode(reader)
            // If the number has no matching enum constant, it is kept as a VARINT unknown field
            // under tag 2, and target keeps its current value. For example, an unknown value 7 as
            // the only target leaves target at PUBLISHER and puts tag 2 with value 7 into
            // unknownFields.
            2 -> try {
              target = SignalTarget.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> final_ = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TrickleRequest(
          candidateInit = candidateInit,
          target = target,
          final_ = final_,
          unknownFields = unknownFields
        )
      }

      // Redaction drops only the retained unknown bytes, including any preserved unrecognized
      // target number. candidateInit is kept.
      public override fun redact(value: TrickleRequest): TrickleRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
