/*
 * Defines a message of per-track stream settings and its companion ADAPTER, which sizes, encodes,
 * decodes and redacts instances in proto3 form. Decoding starts each field at its default and
 * overwrites it from the matching tag, then builds an immutable instance. Encoding skips any
 * scalar equal to its default, writes tags 1 and 3 through 8, and keeps bytes from unrecognized
 * tags so they survive a round trip. Equality and the cached hash cover every field plus those
 * retained unknown bytes. Since every field is read-only, changes go through copy, which returns a
 * new instance.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Settings to control a track's stream.
 */
class UpdateTrackSettings(
    track_sids: List<String> = emptyList(),
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 1, tag = 3)
    val disabled: Boolean = false,
    @field:WireField(adapter = "livekit.VideoQuality#ADAPTER", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 2, tag = 4)
    val quality: VideoQuality = VideoQuality.LOW,
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 3, tag = 5)
    val width: Int = 0,
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 4, tag = 6)
    val height: Int = 0,
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 5, tag = 7)
    val fps: Int = 0,
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT32", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 6, tag = 8)
    val priority: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateTrackSettings, Nothing>(ADAPTER, unknownFields) {
    /**
     * Repeated string field at tag 1. It holds the result of immutableCopyOf applied to the
     * constructor argument, not the caller's list itself.
     */
    @field:WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", jsonName = "trackSids", label = WireField.Label.REPEATED, schemaIndex = 0, tag = 1)
    val track_sids: List<String> = immutableCopyOf("track_sids", track_sids)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin callers; build changed values with
     * copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown bytes count toward equality, so two messages with identical fields but different
     * retained unknown tags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateTrackSettings) return false
        if (unknownFields != other.unknownFields) return false
        if (track_sids != other.track_sids) return false
        if (disabled != other.disabled) return false
        if (quality != other.quality) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (fps != other.fps) return false
        if (priority != other.priority) return false
        return true
    }

    /**
     * Caches the result in the inherited hashCode field, where 0 means not yet computed; a hash
     * that really is 0 is recomputed on each call. Each step multiplies by 37 and adds the next
     * hash, so if the unknownFields hash were 1 and the track_sids hash were 2, result would be
     * 1*37+2=39 after the second step.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + track_sids.hashCode()
            result = result * 37 + disabled.hashCode()
            result = result * 37 + quality.hashCode()
            result = result * 37 + width.hashCode()
            result = result * 37 + height.hashCode()
            result = result * 37 + fps.hashCode()
            result = result * 37 + priority.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * track_sids is left out when empty and passed through sanitize otherwise, while the six
     * scalars are always printed, so a default instance shows only those six.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (track_sids.isNotEmpty()) result += """track_sids=${sanitize(track_sids)}"""
        result += """disabled=$disabled"""
        result += """quality=$quality"""
        result += """width=$width"""
        result += """height=$height"""
        result += """fps=$fps"""
        result += """priority=$priority"""
        return result.joinToString(prefix = "UpdateTrackSettings{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this instance's value, including unknownFields.
     */
    fun copy(
        track_sids: List<String> = this.track_sids,
        disabled: Boolean = this.disabled,
        quality: VideoQuality = this.quality,
        width: Int = this.width,
        height: Int = this.height,
        fps: Int = this.fps,
        priority: Int = this.priority,
        unknownFields: ByteString = this.unknownFields
    ): UpdateTrackSettings = UpdateTrackSettings(track_sids, disabled, quality, width, height, fps,
        priority, unknownFields)

    companion object {
        // @JvmField exposes the adapter to Java as a plain static field; this is what the Message
        // superclass receives for serialization.
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateTrackSettings> = object :
                ProtoAdapter<UpdateTrackSettings>(
            FieldEncoding.LENGTH_DELIMITED, 
            UpdateTrackSettings::class, 
            "type.googleapis.com/livekit.UpdateTrackSettings", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // Must apply the same skip conditions as both encode overloads, or the computed length
            // will not match the bytes written. Example: with only width=640 set, the key for tag
            // 5 takes 1 byte and the varint 640 takes 2, so the size is unknownFields.size + 3.
            override fun encodedSize(value: UpdateTrackSettings): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.track_sids)
                // Proto3 identity values are not written: false, LOW and 0 are omitted here and in
                // encode, and decode restores them as defaults.
                if (value.disabled != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
                        value.disabled)
                if (value.quality != VideoQuality.LOW) size +=
                        VideoQuality.ADAPTER.encodedSizeWithTag(4, value.quality)
                if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.width)
                if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(6,
                        value.height)
                if (value.fps != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(7, value.fps)
                if (value.priority != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(8,
                        value.priority)
                return size
            }

            // Writes tags in ascending order and appends the retained unknown bytes last.
            override fun encode(writer: ProtoWriter, value: UpdateTrackSettings) {
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.track_sids)
                if (value.disabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
                        value.disabled)
                if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 4,
                        value.quality)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.width)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.height)
                if (value.fps != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.fps)
                if (value.priority != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8,
                        value.priority)
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer builds the output back to front, so fields go in opposite order:
            // unknown bytes first, track_sids last, giving the same byte order as the forward
            // encode.
            override fun encode(writer: ReverseProtoWriter, value: UpdateTrackSettings) {
                writer.writeBytes(value.unknownFields)
                if (value.priority != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 8,
                        value.priority)
                if (value.fps != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.fps)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.height)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.width)
                if (value.quality != VideoQuality.LOW) VideoQuality.ADAPTER.encodeWithTag(writer, 4,
                        value.quality)
                if (value.disabled != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
                        value.disabled)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.track_sids)
            }

            // A field whose tag never appears keeps the default set here. A scalar tag seen more
            // than once keeps its last value, and each tag 1 appends one string. Tag 2 has no
            // case, so it falls to readUnknownField and is kept with the unknown bytes.
            override fun decode(reader: ProtoReader): UpdateTrackSettings {
                val track_sids = mutableListOf<String>()
                var disabled: Boolean = false
                var quality: VideoQuality = VideoQuality.LOW
                var width: Int = 0
                var height: Int = 0
                var fps: Int = 0
                var priority: Int = 0
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> track_sids.add(ProtoAdapter.STRING.decode(reader))
                        3 -> disabled = ProtoAdapter.BOOL.decode(reader)
                        // An enum number with no VideoQuality constant is stored as an unknown
                        // varint field instead of failing the decode. quality then keeps its
                        // previous value, which is LOW if no valid tag 4 came first.
                        4 -> try {
                            quality = VideoQuality.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        5 -> width = ProtoAdapter.UINT32.decode(reader)
                        6 -> height = ProtoAdapter.UINT32.decode(reader)
                        7 -> fps = ProtoAdapter.UINT32.decode(reader)
                        8 -> priority = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The mutable list is handed to the constructor, which stores it through
                // immutableCopyOf.
                return UpdateTrackSettings(
                    track_sids = track_sids,
                    disabled = disabled,
                    quality = quality,
                    width = width,
                    height = height,
                    fps = fps,
                    priority = priority,
                    unknownFields = unknownFields
                )
            }

            // No field is marked for redaction, so every value is kept and only the retained
            // unknown bytes are dropped.
            override fun redact(value: UpdateTrackSettings): UpdateTrackSettings = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the Java serialization version of this class at 0.
        private const val serialVersionUID: Long = 0L
    }
}
