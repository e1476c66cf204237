/*
 * Maps the three wire integers for a client setting to enum constants and gives Wire an adapter
 * that uses UNSET as the proto3 default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class ClientConfigSetting(
  override val `value`: Int
) : WireEnum {
  UNSET(0),
  DISABLED(1),
  ENABLED(2);

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ClientConfigSetting> = object : EnumAdapter<ClientConfigSetting>(
      ClientConfigSetting::class, 
      Syntax.PROTO_3, 
      ClientConfigSetting.UNSET
    ) {
      override fun fromValue(`value`: Int): ClientConfigSetting? = ClientConfigSetting.fromValue(value)
    }

    @JvmStatic
    fun fromValue(`value`: Int): ClientConfigSetting? = when (value) {
      0 -> UNSET
      1 -> DISABLED
      2 -> ENABLED
      else -> null
    }
  }
}
