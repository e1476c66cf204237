/*
 * Maps connection quality levels to the integers used on the wire and back. The adapter delegates
 * decoding to fromValue, which returns null for an integer it does not know, so a caller can catch
 * that case and keep the raw number.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class ConnectionQuality(
    override val value: Int
) : WireEnum {
    POOR(0),
    GOOD(1),
    EXCELLENT(2),
    LOST(3),
    ;

    companion object {
        /**
         * POOR is the adapter's identity value, the one a proto3 encoder leaves out.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<ConnectionQuality> = object : EnumAdapter<ConnectionQuality>(
            ConnectionQuality::class,
            Syntax.PROTO_3,
            POOR
        ) {
            public override fun fromValue(`value`: Int): ConnectionQuality? = ConnectionQuality.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): ConnectionQuality? = when (value) {
            0 -> POOR
            1 -> GOOD
            2 -> EXCELLENT
            3 -> LOST
            else -> null
        }
    }
}
