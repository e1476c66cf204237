/*
 * Declares an enum with no constants, together with a proto3 wire adapter.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class AudioTrackFeature(
  override val `value`: Int,
) : WireEnum {
  ;

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<AudioTrackFeature> = object : EnumAdapter<AudioTrackFeature>(
      AudioTrackFeature::class, 
      Syntax.PROTO_3, 
      null
    ) {
      // The adapter defers to fromValue, which returns null for every number, so the adapter
      // cannot turn any encoded value into a constant.
      override fun fromValue(`value`: Int): AudioTrackFeature? = AudioTrackFeature.fromValue(value)
    }

    @JvmStatic
    public fun fromValue(`value`: Int): AudioTrackFeature? = null
  }
}
