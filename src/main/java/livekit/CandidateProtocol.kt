/*
 * Holds an enum with no constants at all, paired with a proto3 wire adapter that has no default
 * value to fall back on.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class CandidateProtocol(
  override val `value`: Int,
) : WireEnum {
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<CandidateProtocol> = object : EnumAdapter<CandidateProtocol>(
      CandidateProtocol::class, 
      Syntax.PROTO_3, 
      null
    ) {
      override fun fromValue(`value`: Int): CandidateProtocol? = CandidateProtocol.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): CandidateProtocol? = null
  }
}
