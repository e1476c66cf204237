/*
 * Lists one constant, UNKNOWN_REASON, numbered 0, and offers a proto3 adapter that also treats it
 * as the default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class DisconnectReason(
  override val `value`: Int,
) : WireEnum {
  UNKNOWN_REASON(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<DisconnectReason> = object : EnumAdapter<DisconnectReason>(
      DisconnectReason::class, 
      Syntax.PROTO_3, 
      UNKNOWN_REASON
    ) {
      override fun fromValue(`value`: Int): DisconnectReason? = DisconnectReason.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): DisconnectReason? = when (value) {
      0 -> UNKNOWN_REASON
      else -> null
    }
  }
}
