/*
 * Maps video quality levels to proto3 integers 0 to 3. LOW (0) is the default, which VideoLayer
 * leaves out when encoding. fromValue returns null for any other number, and VideoLayer.decode
 * catches the resulting adapter exception so it can keep that number.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class VideoQuality(
    override val value: Int
) : WireEnum {
    LOW(0),

    MEDIUM(1),

    HIGH(2),

    OFF(3);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VideoQuality> = object : EnumAdapter<VideoQuality>(
            VideoQuality::class,
            Syntax.PROTO_3,
            LOW
        ) {
            override fun fromValue(value: Int) = VideoQuality.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): VideoQuality? = when (value) {
            0 -> LOW
            1 -> MEDIUM
            2 -> HIGH
            3 -> OFF
            else -> null
        }
    }
}
