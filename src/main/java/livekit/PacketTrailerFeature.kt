/*
 * Maps the protobuf enum numbers 0 and 1 to Kotlin constants. It also gives Wire an adapter that
 * encodes and decodes them as proto3 enums, with PTF_USER_TIMESTAMP as the default.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class PacketTrailerFeature(
  override val value: Int
) : WireEnum {
  PTF_USER_TIMESTAMP(0),

  PTF_FRAME_ID(1);

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PacketTrailerFeature> = object : EnumAdapter<PacketTrailerFeature>
        (
        PacketTrailerFeature::class,
        Syntax.PROTO_3,
        PTF_USER_TIMESTAMP
        ) {
      override fun fromValue(value: Int): PacketTrailerFeature? = PacketTrailerFeature.fromValue(value)
    }


    @JvmStatic
    fun fromValue(value: Int): PacketTrailerFeature? = when (value) {
      0 -> PTF_USER_TIMESTAMP
      1 -> PTF_FRAME_ID
      else -> null
    }
  }
}
