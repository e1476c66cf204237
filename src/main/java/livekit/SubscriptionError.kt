/*
 * A protobuf enum with one constant, SE_UNKNOWN, numbered 0, which is also the default handed to
 * ADAPTER. ADAPTER reads numbers through fromValue, so only 0 maps to a constant and any other
 * number yields null.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class SubscriptionError(
  override val `value`: Int,
) : WireEnum {
  SE_UNKNOWN(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SubscriptionError> = object : EnumAdapter<SubscriptionError>(
      SubscriptionError::class, 
      Syntax.PROTO_3, 
      SE_UNKNOWN
    ) {
      override fun fromValue(`value`: Int): SubscriptionError? = SubscriptionError.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): SubscriptionError? = when (value) {
      0 -> SE_UNKNOWN
      else -> null
    }
  }
}
