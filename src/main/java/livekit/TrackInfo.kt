/*
 * Defines the protobuf message describing one media track, along with its Wire adapter that
 * measures, writes, reads and redacts it in the proto3 wire format. Instances are immutable: each
 * change goes through copy, which rebuilds the object through the primary constructor. Decoding
 * starts from each field's default value, fills values in tag by tag, and then calls the same
 * constructor. Scalar fields that hold their default value are left out of the output, and
 * repeated fields that are empty write nothing. The size pass and both encode passes must agree
 * field for field, because the writer relies on the computed size. Bytes for tags this code does
 * not know are kept in unknownFields and written back out, so they survive a decode-then-encode
 * round trip.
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
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Each scalar default in the constructor (empty string, false, 0, the first enum constant listed,
 * null) is the same value the adapter treats as absent, so an object built with defaults encodes
 * to zero bytes of known fields. The four list parameters are plain constructor arguments, not
 * properties; they are stored through the list properties declared in the class body.
 * unknownFields is handed to the Message base class.
 */
class TrackInfo(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val sid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "livekit.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val type: TrackType = TrackType.AUDIO,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val name: String = "",
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    val muted: Boolean = false,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    val width: Int = 0,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    val height: Int = 0,
    @Deprecated(message = "simulcast is deprecated")
    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    val simulcast: Boolean = false,
    @Deprecated(message = "disable_dtx is deprecated")
    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "disableDtx",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    val disable_dtx: Boolean = false,
    @field:WireField(
        tag = 9,
        adapter = "livekit.TrackSource#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 8,
    )
    val source: TrackSource = TrackSource.UNKNOWN,
    layers: List<VideoLayer> = emptyList(),
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "mimeType",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 10,
    )
    val mime_type: String = "",
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 11,
    )
    val mid: String = "",
    codecs: List<SimulcastCodecInfo> = emptyList(),
    @Deprecated(message = "stereo is deprecated")
    @field:WireField(
        tag = 14,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 13,
    )
    val stereo: Boolean = false,
    @field:WireField(
        tag = 15,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "disableRed",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 14,
    )
    val disable_red: Boolean = false,
    @field:WireField(
        tag = 16,
        adapter = "livekit.Encryption${'$'}Type#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 15,
    )
    val encryption: Encryption.Type = Encryption.Type.NONE,
    @field:WireField(
        tag = 17,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 16,
    )
    val stream: String = "",
    @field:WireField(
        tag = 18,
        adapter = "livekit.TimedVersion#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 17,
    )
    val version: TimedVersion? = null,
    audio_features: List<AudioTrackFeature> = emptyList(),
    @field:WireField(
        tag = 20,
        adapter = "livekit.BackupCodecPolicy#ADAPTER",
        jsonName = "backupCodecPolicy",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 19,
    )
    val backup_codec_policy: BackupCodecPolicy = BackupCodecPolicy.PREFER_REGRESSION,
    packet_trailer_features: List<PacketTrailerFeature> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<TrackInfo, Nothing>(ADAPTER, unknownFields) {
    // Tag 10 carries the repeated video layers. REPEATED means each element is written and read as
    // its own tagged entry rather than being dropped when empty.
    @Deprecated(message = "layers is deprecated")
    @field:WireField(
        tag = 10,
        adapter = "livekit.VideoLayer#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 9,
    )
    // Whatever list the caller passes (decode passes its own mutableListOf) is stored through
    // immutableCopyOf, so the property is exposed as a read-only List. The "layers" string names
    // the field for the library's use.
    val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

    // Tag 13 holds the repeated codec entries. Its position in the constructor, between mid and
    // stereo, follows the schema index order and not the order of tags.
    @field:WireField(
        tag = 13,
        adapter = "livekit.SimulcastCodecInfo#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 12,
    )
    // Stored the same way as layers, under the field name "codecs".
    val codecs: List<SimulcastCodecInfo> = immutableCopyOf("codecs", codecs)

    // Tag 19 is a repeated enum field. jsonName gives the camel-case key used in JSON form, while
    // the Kotlin property keeps the snake_case proto name.
    @field:WireField(
        tag = 19,
        adapter = "livekit.AudioTrackFeature#ADAPTER",
        jsonName = "audioFeatures",
        label = WireField.Label.REPEATED,
        schemaIndex = 18,
    )
    // Stored through immutableCopyOf under the name "audio_features", like the other list fields.
    val audio_features: List<AudioTrackFeature> = immutableCopyOf("audio_features", audio_features)

    // Tag 21 is the last declared tag. Tags above it fall into unknownFields when decoded.
    @field:WireField(
        tag = 21,
        adapter = "livekit.PacketTrailerFeature#ADAPTER",
        jsonName = "packetTrailerFeatures",
        label = WireField.Label.REPEATED,
        schemaIndex = 20,
    )
    // Stored through immutableCopyOf under the name "packet_trailer_features".
    val packet_trailer_features: List<PacketTrailerFeature> = immutableCopyOf("packet_trailer_features", packet_trailer_features)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws an AssertionError instead of returning a builder. It is hidden from Kotlin
    // callers, who should use copy to derive a changed message.
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Checks identity first, then the unknownFields bytes, then every declared field in schema
    // order. Two messages with identical known fields but different unknown bytes are therefore
    // unequal. Lists compare element by element, and version compares as a nullable value.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackInfo) return false
        if (unknownFields != other.unknownFields) return false
        if (sid != other.sid) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (muted != other.muted) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (simulcast != other.simulcast) return false
        if (disable_dtx != other.disable_dtx) return false
        if (source != other.source) return false
        if (layers != other.layers) return false
        if (mime_type != other.mime_type) return false
        if (mid != other.mid) return false
        if (codecs != other.codecs) return false
        if (stereo != other.stereo) return false
        if (disable_red != other.disable_red) return false
        if (encryption != other.encryption) return false
        if (stream != other.stream) return false
        if (version != other.version) return false
        if (audio_features != other.audio_features) return false
        if (backup_codec_policy != other.backup_codec_policy) return false
        if (packet_trailer_features != other.packet_trailer_features) return false
        return true
    }

    // The hash is cached in the base class's hashCode slot, and 0 means "not yet computed". If the
    // combined hash happens to come out as 0, it is recomputed on every call, with the same
    // result. Each step multiplies by 37 and adds the next field's hash, wrapping silently on Int
    // overflow. A null version contributes 0. The fields are never reassigned, so a cached value
    // stays valid.
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + sid.hashCode()
            result = result * 37 + type.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + muted.hashCode()
            result = result * 37 + width.hashCode()
            result = result * 37 + height.hashCode()
            result = result * 37 + simulcast.hashCode()
            result = result * 37 + disable_dtx.hashCode()
            result = result * 37 + source.hashCode()
            result = result * 37 + layers.hashCode()
            result = result * 37 + mime_type.hashCode()
            result = result * 37 + mid.hashCode()
            result = result * 37 + codecs.hashCode()
            result = result * 37 + stereo.hashCode()
            result = result * 37 + disable_red.hashCode()
            result = result * 37 + encryption.hashCode()
            result = result * 37 + stream.hashCode()
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + audio_features.hashCode()
            result = result * 37 + backup_codec_policy.hashCode()
            result = result * 37 + packet_trailer_features.hashCode()
            super.hashCode = result
        }
        return result
    }

    // String fields go through sanitize before printing. Empty lists and a null version are left
    // out entirely, while every scalar is printed even when it holds its default. unknownFields is
    // never printed. A default instance prints as TrackInfo{sid=, type=AUDIO, name=, …} and shows
    // no layers, codecs, version or feature-list entries.
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """sid=${sanitize(sid)}"""
        result += """type=$type"""
        result += """name=${sanitize(name)}"""
        result += """muted=$muted"""
        result += """width=$width"""
        result += """height=$height"""
        result += """simulcast=$simulcast"""
        result += """disable_dtx=$disable_dtx"""
        result += """source=$source"""
        if (layers.isNotEmpty()) result += """layers=$layers"""
        result += """mime_type=${sanitize(mime_type)}"""
        result += """mid=${sanitize(mid)}"""
        if (codecs.isNotEmpty()) result += """codecs=$codecs"""
        result += """stereo=$stereo"""
        result += """disable_red=$disable_red"""
        result += """encryption=$encryption"""
        result += """stream=${sanitize(stream)}"""
        if (version != null) result += """version=$version"""
        if (audio_features.isNotEmpty()) result += """audio_features=$audio_features"""
        result += """backup_codec_policy=$backup_codec_policy"""
        if (packet_trailer_features.isNotEmpty()) result += """packet_trailer_features=$packet_trailer_features"""
        return result.joinToString(prefix = "TrackInfo{", separator = ", ", postfix = "}")
    }

    // Every parameter defaults to the current value, so copy(muted = true) changes only muted and
    // carries unknownFields over. The result is built through the primary constructor, so the four
    // lists are stored through immutableCopyOf again. The deprecation suppressions let the
    // deprecated fields be passed along without warnings.
    fun copy(
        sid: String = this.sid,
        type: TrackType = this.type,
        name: String = this.name,
        muted: Boolean = this.muted,
        width: Int = this.width,
        height: Int = this.height,
        @Suppress("DEPRECATION")
        simulcast: Boolean = this.simulcast,
        @Suppress("DEPRECATION")
        disable_dtx: Boolean = this.disable_dtx,
        source: TrackSource = this.source,
        @Suppress("DEPRECATION")
        layers: List<VideoLayer> = this.layers,
        mime_type: String = this.mime_type,
        mid: String = this.mid,
        codecs: List<SimulcastCodecInfo> = this.codecs,
        @Suppress("DEPRECATION")
        stereo: Boolean = this.stereo,
        disable_red: Boolean = this.disable_red,
        encryption: Encryption.Type = this.encryption,
        stream: String = this.stream,
        version: TimedVersion? = this.version,
        audio_features: List<AudioTrackFeature> = this.audio_features,
        backup_codec_policy: BackupCodecPolicy = this.backup_codec_policy,
        packet_trailer_features: List<PacketTrailerFeature> = this.packet_trailer_features,
        unknownFields: ByteString = this.unknownFields,
    ): TrackInfo = TrackInfo(sid, type, name, muted, width, height, simulcast, disable_dtx, source,
            layers, mime_type, mid, codecs, stereo, disable_red, encryption, stream, version,
            audio_features, backup_codec_policy, packet_trailer_features, unknownFields)

    // Holds the single shared adapter that Message is given in the constructor, plus the
    // serialization constant.
    companion object {
        // @JvmField exposes ADAPTER as a static field to Java callers. The adapter is
        // length-delimited when nested inside another message, and it is tied to the type URL
        // "type.googleapis.com/livekit.TrackInfo", proto3 syntax and the source file
        // livekit_models.proto.
        @JvmField
        val ADAPTER: ProtoAdapter<TrackInfo> = object : ProtoAdapter<TrackInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackInfo::class,
            "type.googleapis.com/livekit.TrackInfo",
            Syntax.PROTO_3,
            null,
            "livekit_models.proto"
        ) {
            // Returns the exact byte count that encode writes, so every condition here must mirror
            // the one in encode. Scalars at their defaults add nothing, and an empty repeated
            // field adds 0. Example: sid = "ab" adds 1 key byte ((1 << 3) | 2 = 10), 1 length byte
            // and 2 data bytes, which is 4. width = 640 adds 1 key byte plus a 2-byte varint,
            // which is 3. The raw unknownFields size is counted as is.
            override fun encodedSize(value: TrackInfo): Int {
                var size = value.unknownFields.size
                if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sid)
                if (value.type != TrackType.AUDIO) size += TrackType.ADAPTER.encodedSizeWithTag(2, value.type)
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
                if (value.muted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.muted)
                if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.width)
                if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(6, value.height)
                if (value.simulcast != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.simulcast)
                if (value.disable_dtx != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.disable_dtx)
                if (value.source != TrackSource.UNKNOWN) size += TrackSource.ADAPTER.encodedSizeWithTag(9, value.source)
                size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(10, value.layers)
                if (value.mime_type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(11, value.mime_type)
                if (value.mid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.mid)
                size += SimulcastCodecInfo.ADAPTER.asRepeated().encodedSizeWithTag(13, value.codecs)
                if (value.stereo != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(14, value.stereo)
                if (value.disable_red != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(15, value.disable_red)
                if (value.encryption != Encryption.Type.NONE) size += Encryption.Type.ADAPTER.encodedSizeWithTag(16, value.encryption)
                if (value.stream != "") size += ProtoAdapter.STRING.encodedSizeWithTag(17, value.stream)
                if (value.version != null) size += TimedVersion.ADAPTER.encodedSizeWithTag(18, value.version)
                size += AudioTrackFeature.ADAPTER.asRepeated().encodedSizeWithTag(19, value.audio_features)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) size += BackupCodecPolicy.ADAPTER.encodedSizeWithTag(20, value.backup_codec_policy)
                size += PacketTrailerFeature.ADAPTER.asRepeated().encodedSizeWithTag(21, value.packet_trailer_features)
                return size
            }

            // Writes the fields in ascending tag order and skips each scalar at its default. Each
            // repeated field emits one tagged entry per element. unknownFields is appended last,
            // unchanged, so fields from a newer schema are passed on.
            override fun encode(writer: ProtoWriter, value: TrackInfo) {
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
                if (value.type != TrackType.AUDIO) TrackType.ADAPTER.encodeWithTag(writer, 2, value.type)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.muted)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.width)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.height)
                if (value.simulcast != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.simulcast)
                if (value.disable_dtx != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.disable_dtx)
                if (value.source != TrackSource.UNKNOWN) TrackSource.ADAPTER.encodeWithTag(writer, 9, value.source)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.layers)
                if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.mime_type)
                if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 12, value.mid)
                SimulcastCodecInfo.ADAPTER.asRepeated().encodeWithTag(writer, 13, value.codecs)
                if (value.stereo != false) ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.stereo)
                if (value.disable_red != false) ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.disable_red)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 16, value.encryption)
                if (value.stream != "") ProtoAdapter.STRING.encodeWithTag(writer, 17, value.stream)
                if (value.version != null) TimedVersion.ADAPTER.encodeWithTag(writer, 18, value.version)
                AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 19, value.audio_features)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) BackupCodecPolicy.ADAPTER.encodeWithTag(writer, 20, value.backup_codec_policy)
                PacketTrailerFeature.ADAPTER.asRepeated().encodeWithTag(writer, 21, value.packet_trailer_features)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds the output from the end backwards, so everything is
            // written here in the opposite order: unknownFields first and tag 1 last. This yields
            // the same byte layout as the forward encode. Adding a field means inserting it in
            // mirrored positions in both encode methods.
            override fun encode(writer: ReverseProtoWriter, value: TrackInfo) {
                writer.writeBytes(value.unknownFields)
                PacketTrailerFeature.ADAPTER.asRepeated().encodeWithTag(writer, 21, value.packet_trailer_features)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) BackupCodecPolicy.ADAPTER.encodeWithTag(writer, 20, value.backup_codec_policy)
                AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 19, value.audio_features)
                if (value.version != null) TimedVersion.ADAPTER.encodeWithTag(writer, 18, value.version)
                if (value.stream != "") ProtoAdapter.STRING.encodeWithTag(writer, 17, value.stream)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 16, value.encryption)
                if (value.disable_red != false) ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.disable_red)
                if (value.stereo != false) ProtoAdapter.BOOL.encodeWithTag(writer, 14, value.stereo)
                SimulcastCodecInfo.ADAPTER.asRepeated().encodeWithTag(writer, 13, value.codecs)
                if (value.mid != "") ProtoAdapter.STRING.encodeWithTag(writer, 12, value.mid)
                if (value.mime_type != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.mime_type)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.layers)
                if (value.source != TrackSource.UNKNOWN) TrackSource.ADAPTER.encodeWithTag(writer, 9, value.source)
                if (value.disable_dtx != false) ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.disable_dtx)
                if (value.simulcast != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.simulcast)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.height)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.width)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.muted)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
                if (value.type != TrackType.AUDIO) TrackType.ADAPTER.encodeWithTag(writer, 2, value.type)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
            }

            // Each local starts at the same default the constructor uses, so a tag missing from
            // the input leaves the field at its default. For scalars, a later occurrence of the
            // same tag overwrites an earlier one. The list locals collect every occurrence in
            // input order.
            override fun decode(reader: ProtoReader): TrackInfo {
                var sid: String = ""
                var type: TrackType = TrackType.AUDIO
                var name: String = ""
                var muted: Boolean = false
                var width: Int = 0
                var height: Int = 0
                var simulcast: Boolean = false
                var disable_dtx: Boolean = false
                var source: TrackSource = TrackSource.UNKNOWN
                val layers = mutableListOf<VideoLayer>()
                var mime_type: String = ""
                var mid: String = ""
                val codecs = mutableListOf<SimulcastCodecInfo>()
                var stereo: Boolean = false
                var disable_red: Boolean = false
                var encryption: Encryption.Type = Encryption.Type.NONE
                var stream: String = ""
                var version: TimedVersion? = null
                val audio_features = mutableListOf<AudioTrackFeature>()
                var backup_codec_policy: BackupCodecPolicy = BackupCodecPolicy.PREFER_REGRESSION
                val packet_trailer_features = mutableListOf<PacketTrailerFeature>()
                // The token from beginMessage must be passed back to endMessageAndGetUnknownFields
                // to close this message's bounds and collect the bytes it skipped.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // nextTag returns -1 once the bytes belonging to this message have been
                    // consumed.
                    if (tag == -1) break
                    when (tag) {
                        1 -> sid = ProtoAdapter.STRING.decode(reader)
                        // An enum number with no matching constant leaves type at AUDIO and
                        // records the raw number as a varint unknown field under tag 2. It is
                        // written back on the next encode rather than lost. Tags 9, 16 and 20
                        // handle unknown values the same way.
                        2 -> try { type = TrackType.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        3 -> name = ProtoAdapter.STRING.decode(reader)
                        4 -> muted = ProtoAdapter.BOOL.decode(reader)
                        5 -> width = ProtoAdapter.UINT32.decode(reader)
                        6 -> height = ProtoAdapter.UINT32.decode(reader)
                        7 -> simulcast = ProtoAdapter.BOOL.decode(reader)
                        8 -> disable_dtx = ProtoAdapter.BOOL.decode(reader)
                        9 -> try { source = TrackSource.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        // Each tag-10 entry holds one nested message, which is decoded and
                        // appended to the list.
                        10 -> layers.add(VideoLayer.ADAPTER.decode(reader))
                        11 -> mime_type = ProtoAdapter.STRING.decode(reader)
                        12 -> mid = ProtoAdapter.STRING.decode(reader)
                        13 -> codecs.add(SimulcastCodecInfo.ADAPTER.decode(reader))
                        14 -> stereo = ProtoAdapter.BOOL.decode(reader)
                        15 -> disable_red = ProtoAdapter.BOOL.decode(reader)
                        16 -> try { encryption = Encryption.Type.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        17 -> stream = ProtoAdapter.STRING.decode(reader)
                        // A second tag-18 entry replaces the version decoded from an earlier one
                        // instead of being merged with it.
                        18 -> version = TimedVersion.ADAPTER.decode(reader)
                        // tryDecode adds the decoded constants to audio_features. A number with no
                        // matching constant goes into unknownFields under tag 19, and the list
                        // stays without it.
                        19 -> try { AudioTrackFeature.ADAPTER.tryDecode(reader, audio_features) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        20 -> try { backup_codec_policy = BackupCodecPolicy.ADAPTER.decode(reader) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        // Same handling as tag 19, applied to packet_trailer_features and tag 21.
                        21 -> try { PacketTrailerFeature.ADAPTER.tryDecode(reader, packet_trailer_features) } catch (e: ProtoAdapter.EnumConstantNotFoundException) { reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong()) }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Returns the bytes of every tag that was skipped, plus the enum numbers recorded
                // through addUnknownField, as a single ByteString.
                val unknownFields = reader.endMessageAndGetUnknownFields(token)
                // The mutable lists are passed straight to the constructor, which stores them
                // through immutableCopyOf. This is how they become the message's read-only list
                // properties.
                return TrackInfo(
                    sid = sid,
                    type = type,
                    name = name,
                    muted = muted,
                    width = width,
                    height = height,
                    simulcast = simulcast,
                    disable_dtx = disable_dtx,
                    source = source,
                    layers = layers,
                    mime_type = mime_type,
                    mid = mid,
                    codecs = codecs,
                    stereo = stereo,
                    disable_red = disable_red,
                    encryption = encryption,
                    stream = stream,
                    version = version,
                    audio_features = audio_features,
                    backup_codec_policy = backup_codec_policy,
                    packet_trailer_features = packet_trailer_features,
                    unknownFields = unknownFields,
                )
            }

            // Drops unknownFields and redacts nested messages element by element through their own
            // adapters, including version when it is non-null. Scalar fields and the two enum
            // lists are carried over unchanged, since copy only replaces the arguments named here.
            override fun redact(value: TrackInfo): TrackInfo = value.copy(
                layers = value.layers.redactElements(VideoLayer.ADAPTER),
                codecs = value.codecs.redactElements(SimulcastCodecInfo.ADAPTER),
                version = value.version?.let(TimedVersion.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        // Fixed serialization version number for the message class.
        private const val serialVersionUID: Long = 0L
    }
}
