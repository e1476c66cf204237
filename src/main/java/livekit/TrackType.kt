/*
 * Enumerates the proto3 track kinds with their wire numbers, and ADAPTER reads and writes them
 * with AUDIO as its default value.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class TrackType(
  override val `value`: Int,
) : WireEnum {
  AUDIO(0),
  VIDEO(1),
  DATA(2),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrackType> = object : EnumAdapter<TrackType>(
      TrackType::class, 
      Syntax.PROTO_3, 
      AUDIO
    ) {
      override fun fromValue(`value`: Int): TrackType? = TrackType.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): TrackType? = when (value) {
      0 -> AUDIO
      1 -> VIDEO
      2 -> DATA
      else -> null
    }
  }
}
