/*
 * Maps two stream states to proto3 values 0 and 1, and ADAPTER converts those integers to and from
 * constants, with ACTIVE as the default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

public enum class StreamState(
  override val value: Int,
) : WireEnum {
  ACTIVE(0),

  PAUSED(1),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<StreamState> = object : EnumAdapter<StreamState>(
      StreamState::class, 
      Syntax.PROTO_3, 
      ACTIVE
    ) {
      public override fun fromValue(`value`: Int): StreamState? = StreamState.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): StreamState? {
      // Any value other than 0 or 1, such as 2, returns null instead of throwing.
      when(value) {
        0 -> return ACTIVE
        1 -> return PAUSED
        else -> return null
      }
    }
  }
}
