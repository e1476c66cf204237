/*
 * Wraps a batch of per-participant connection quality reports in one protobuf message. The
 * constructor stores an immutable copy of the given list. The companion adapter writes each
 * element as its own tag-1 field through ConnectionQualityInfo's adapter and reads them back in
 * wire order. Unrecognised tags are kept in unknownFields and written after the list, and
 * equality, hashing and copy all take them into account.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import java.lang.AssertionError
import kotlin.DeprecationLevel
import kotlin.collections.emptyList
import okio.ByteString

class ConnectionQualityUpdate(
    updates: List<ConnectionQualityInfo> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConnectionQualityUpdate, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "livekit.ConnectionQualityInfo#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 0,
    )
    /**
     * The message keeps its own immutable copy, so later changes to the caller's list do not reach
     * it.
     */
    public val updates: List<ConnectionQualityInfo> = immutableCopyOf("updates", updates)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConnectionQualityUpdate) return false
        if (unknownFields != other.unknownFields) return false
        if (updates != other.updates) return false
        return true
    }

    /**
     * Uses the same lazy cache as ConnectionQualityInfo. The list hash folds in each element in
     * order, so reordering updates changes the result.
     */
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + updates.hashCode()
            hashCode = result
        }
        return result
    }

    public override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list is left out entirely, which prints just ConnectionQualityUpdate{}.
        if (updates.isNotEmpty()) result += """updates=$updates"""
        return result.joinToString(prefix = "ConnectionQualityUpdate{", separator = ", ", postfix = "}")
    }

    /**
     * The result goes through the constructor, so the list is copied again.
     */
    public fun copy(updates: List<ConnectionQualityInfo> = this.updates, unknownFields: ByteString =
            this.unknownFields): ConnectionQualityUpdate = ConnectionQualityUpdate(updates = updates,
            unknownFields = unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ConnectionQualityUpdate> = object : ProtoAdapter<ConnectionQualityUpdate>(
            FieldEncoding.LENGTH_DELIMITED, 
            ConnectionQualityUpdate::class, 
            "type.googleapis.com/livekit.ConnectionQualityUpdate", 
            PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // Repeated message elements are not packed, so each one pays its own tag and length
            // prefix. For example, two elements of 10 bytes each give 2 × (1 + 1 + 10) = 24, and
            // an empty list adds 0.
            public override fun encodedSize(`value`: ConnectionQualityUpdate): Int = value.unknownFields.size +
                    ConnectionQualityInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.updates)

            public override fun encode(writer: ProtoWriter, `value`: ConnectionQualityUpdate) {
                ConnectionQualityInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updates)
                writer.writeBytes(value.unknownFields)
            }

            // Unknown bytes go first because the reverse writer builds the output back to front,
            // which places them after the list.
            public override fun encode(writer: ReverseProtoWriter, `value`: ConnectionQualityUpdate) {
                writer.writeBytes(value.unknownFields)
                ConnectionQualityInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updates)
            }

            public override fun decode(reader: ProtoReader): ConnectionQualityUpdate {
                // Collects elements in the order they arrive, and the constructor then copies them
                // into the message's own list.
                val updates = mutableListOf<ConnectionQualityInfo>()
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    // Each tag-1 occurrence is one whole element and is appended, unlike the
                    // scalar fields of ConnectionQualityInfo, where a repeat overwrites.
                    1 -> updates.add(ConnectionQualityInfo.ADAPTER.decode(reader))
                    else -> reader.readUnknownField(tag)
                } }
                return ConnectionQualityUpdate(
                    updates = updates,
                    unknownFields = unknownFields
                )
            }

            // Redacts every element through ConnectionQualityInfo's redact, which strips each
            // element's unknown bytes, and also drops this message's own.
            public override fun redact(`value`: ConnectionQualityUpdate): ConnectionQualityUpdate = value.copy(
                updates = value.updates.redactElements(ConnectionQualityInfo.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
