/*
 * Defines an immutable protobuf message holding two strings and a signed 64-bit number, together
 * with the ADAPTER that encodes and decodes it. encodedSize and the two encode overloads skip any
 * field equal to its default ("" or 0), and decode starts from those same defaults, so leaving a
 * field out and sending its default give equal messages. Unrecognised tags are stored as raw bytes
 * in unknownFields and written back out on encode.
 */
package livekit

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Each field defaults to its proto3 zero value, which is what a decoded message holds when its tag
 * is absent.
 */
class RegionInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    val region: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1
    )
    val url: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2
    )
    val distance: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<RegionInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError; use copy to derive a changed instance.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unrecognised bytes count too, so messages that differ only in unknownFields are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RegionInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (region != other.region) return false
        if (url != other.url) return false
        if (distance != other.distance) return false
        return true
    }

    /**
     * Cached in the inherited hashCode field after the first call; a hash that comes out as 0 is
     * computed again each time.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + region.hashCode()
            result = result * 37 + url.hashCode()
            result = result * 37 + distance.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * All three fields are always printed, and both strings pass through sanitize before they are
     * added.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """region=${sanitize(region)}"""
        result += """url=${sanitize(url)}"""
        result += """distance=$distance"""
        return result.joinToString(prefix = "RegionInfo{", separator = ", ", postfix = "}")
    }

    fun copy(
        region: String = this.region,
        url: String = this.url,
        distance: Long = this.distance,
        unknownFields: ByteString = this.unknownFields
    ): RegionInfo = RegionInfo(region, url, distance, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<RegionInfo> = object : ProtoAdapter<RegionInfo>(
            FieldEncoding.LENGTH_DELIMITED, 
            RegionInfo::class, 
            "type.googleapis.com/livekit.RegionInfo", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // Must stay in step with encode; for example, distance = -1 takes a 10-byte varint
            // plus a 1-byte tag, 11 bytes, because a negative INT64 is written at full width.
            override fun encodedSize(value: RegionInfo): Int {
                var size = value.unknownFields.size
                if (value.region != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.region)
                if (value.url != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.url)
                if (value.distance != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.distance)
                return size
            }

            override fun encode(writer: ProtoWriter, value: RegionInfo) {
                if (value.region != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.region)
                if (value.url != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.url)
                if (value.distance != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.distance)
                writer.writeBytes(value.unknownFields)
            }

            // Fields are written in reverse tag order because this writer fills from the end,
            // giving the same bytes as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: RegionInfo) {
                writer.writeBytes(value.unknownFields)
                if (value.distance != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.distance)
                if (value.url != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.url)
                if (value.region != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.region)
            }

            // A tag seen more than once keeps its last value, and tags that do not appear keep the
            // defaults set just below.
            override fun decode(reader: ProtoReader): RegionInfo {
                var region = ""
                var url = ""
                var distance = 0L
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> region = ProtoAdapter.STRING.decode(reader)
                        2 -> url = ProtoAdapter.STRING.decode(reader)
                        3 -> distance = ProtoAdapter.INT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return RegionInfo(
                    region = region,
                    url = url,
                    distance = distance,
                    unknownFields = unknownFields
                )
            }

            // Only unknownFields is cleared; region, url and distance come back unchanged.
            override fun redact(value: RegionInfo): RegionInfo = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
