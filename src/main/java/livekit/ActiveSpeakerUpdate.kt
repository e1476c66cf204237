package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class ActiveSpeakerUpdate(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ActiveSpeakerUpdate, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ActiveSpeakerUpdate) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "ActiveSpeakerUpdate{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): ActiveSpeakerUpdate = ActiveSpeakerUpdate(unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ActiveSpeakerUpdate> = object : ProtoAdapter<ActiveSpeakerUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      ActiveSpeakerUpdate::class, 
      "type.googleapis.com/livekit.ActiveSpeakerUpdate", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      public override fun encodedSize(`value`: ActiveSpeakerUpdate): Int = value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: ActiveSpeakerUpdate): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: ActiveSpeakerUpdate): Unit {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): ActiveSpeakerUpdate {
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return ActiveSpeakerUpdate(unknownFields = unknownFields)
      }

      public override fun redact(`value`: ActiveSpeakerUpdate): ActiveSpeakerUpdate = value.copy(unknownFields = ByteString.EMPTY)
    }

    private const val serialVersionUID: Long = 0L
  }
}
