/*
 * Names the data track extension IDs as a proto3 enum, whose ADAPTER maps wire integers to
 * constants through fromValue and treats DTEI_INVALID as the identity value.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class DataTrackExtensionID(
    override val value: Int
) : WireEnum {
    DTEI_INVALID(0),
    DTEI_PARTICIPANT_SID(1),
    ;

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DataTrackExtensionID> = object :
            EnumAdapter<DataTrackExtensionID>(
            DataTrackExtensionID::class,
            PROTO_3,
            DTEI_INVALID
        ) {
            override fun fromValue(`value`: Int): DataTrackExtensionID? = DataTrackExtensionID.fromValue(value)
        }

        /**
         * Returns null for any number other than 0 or 1, which makes the enum adapter raise
         * EnumConstantNotFoundException instead of returning a constant.
         */
        @JvmStatic
        fun fromValue(`value`: Int): DataTrackExtensionID? = when (value) {
            0 -> DTEI_INVALID
            1 -> DTEI_PARTICIPANT_SID
            else -> null
        }
    }
}
