/*
 * Contains an enum with one constant, PUBLISHER, numbered 0, and a proto3 adapter that also takes
 * PUBLISHER as its default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class SignalTarget(
  override val `value`: Int,
) : WireEnum {
  PUBLISHER(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SignalTarget> = object : EnumAdapter<SignalTarget>(
      SignalTarget::class, 
      Syntax.PROTO_3, 
      PUBLISHER
    ) {
      override fun fromValue(`value`: Int): SignalTarget? = SignalTarget.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): SignalTarget? = when (value) {
      0 -> PUBLISHER
      else -> null
    }
  }
}
