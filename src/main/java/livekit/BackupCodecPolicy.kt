/*
 * Defines an enum with one constant, PREFER_REGRESSION, numbered 0, and a proto3 adapter that uses
 * that constant as its default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class BackupCodecPolicy(
  override val `value`: Int,
) : WireEnum {
  PREFER_REGRESSION(0),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<BackupCodecPolicy> = object : EnumAdapter<BackupCodecPolicy>(
      BackupCodecPolicy::class, 
      Syntax.PROTO_3, 
      PREFER_REGRESSION
    ) {
      // The adapter defers to fromValue, so 0 gives PREFER_REGRESSION and any other number, for
      // example 3, gives null.
      override fun fromValue(`value`: Int): BackupCodecPolicy? = BackupCodecPolicy.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): BackupCodecPolicy? = when (value) {
      0 -> PREFER_REGRESSION
      else -> null
    }
  }
}
