/*
 * Gives an enum with one constant, RR_UNKNOWN, numbered 0, plus a proto3 adapter that also uses it
 * as the default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class ReconnectReason(
  override val `value`: Int,
) : WireEnum {
  RR_UNKNOWN(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ReconnectReason> = object : EnumAdapter<ReconnectReason>(
      ReconnectReason::class, 
      Syntax.PROTO_3, 
      RR_UNKNOWN
    ) {
      override fun fromValue(`value`: Int): ReconnectReason? = ReconnectReason.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): ReconnectReason? = when (value) {
      0 -> RR_UNKNOWN
      else -> null
    }
  }
}
