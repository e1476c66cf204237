/*
 * A protobuf enum with the single constant UNKNOWN at 0, also given to ADAPTER as its default.
 * Both lookups share fromValue, which returns UNKNOWN for 0 and null for every other number.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class TrackSource(
  override val `value`: Int,
) : WireEnum {
  UNKNOWN(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TrackSource> = object : EnumAdapter<TrackSource>(
      TrackSource::class, 
      Syntax.PROTO_3, 
      UNKNOWN
    ) {
      override fun fromValue(`value`: Int): TrackSource? = TrackSource.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): TrackSource? = when (value) {
      0 -> UNKNOWN
      else -> null
    }
  }
}
