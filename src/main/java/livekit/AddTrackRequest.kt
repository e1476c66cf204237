/*
 * Holds one immutable protobuf message that asks to add a track, and the companion ADAPTER that
 * sizes it, writes it forward or in reverse, reads it back and redacts it. The constructor takes
 * every field with its proto3 default, so a field left unset matches what the decoder produces
 * when its tag is absent. The encoder skips any scalar or enum that equals that default and writes
 * list fields one element per tag. The decoder starts from the same defaults, overwrites or
 * appends as tags arrive, and keeps unrecognised tags and enum numbers in unknownFields so they
 * survive a re-encode. equals and hashCode cover all eighteen fields plus unknownFields, and the
 * hash is cached in the base class after the first call.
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
import okio.ByteString

/**
 * Each default matches the identity value that the adapter leaves off the wire: an empty string,
 * zero, false, or the enum constant used as the default. Any bytes that the decoder could not map
 * to a field are passed in through unknownFields and are written back after the known fields on
 * encode.
 */
class AddTrackRequest(
    cid: String = "",
    name: String = "",
    type: TrackType = TrackType.AUDIO,
    width: Int = 0,
    height: Int = 0,
    muted: Boolean = false,
    disable_dtx: Boolean = false,
    source: TrackSource = TrackSource.UNKNOWN,
    layers: List<VideoLayer> = emptyList(),
    simulcast_codecs: List<SimulcastCodec> = emptyList(),
    sid: String = "",
    stereo: Boolean = false,
    disable_red: Boolean = false,
    encryption: Encryption.Type = Encryption.Type.NONE,
    stream: String = "",
    backup_codec_policy: BackupCodecPolicy = BackupCodecPolicy.PREFER_REGRESSION,
    audio_features: List<AudioTrackFeature> = emptyList(),
    packet_trailer_features: List<PacketTrailerFeature> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<AddTrackRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY means an empty cid is never written, so on the receiving side "unset" and
     * "empty" look the same.
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val cid: String = cid

    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val name: String = name

    /**
     * AUDIO is the identity value, so an audio track writes no tag 3, and a message without tag 3
     * decodes as AUDIO.
     */
    @WireField(
        tag = 3,
        adapter = "livekit.TrackType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    val type: TrackType = type

    /**
     * UINT32 is unsigned on the wire but held in a Kotlin Int, so a negative Int stands for a
     * value above Int.MAX_VALUE; zero is omitted.
     */
    @WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    val width: Int = width

    @WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    val height: Int = height

    @WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    val muted: Boolean = muted

    /**
     * The Deprecated annotation only warns Kotlin callers; the field is still sized, encoded,
     * decoded, compared and printed like any other.
     */
    @Deprecated(
        message = "disable_dtx is deprecated",
    )
    /**
     * jsonName gives the camel-case key used in JSON, while the Kotlin property keeps the
     * snake_case proto name.
     */
    @WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "disableDtx",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    val disable_dtx: Boolean = disable_dtx

    /**
     * UNKNOWN is the identity value here, so an unset source adds nothing to the encoded size.
     */
    @WireField(
        tag = 8,
        adapter = "livekit.TrackSource#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    val source: TrackSource = source

    /**
     * Properties are declared out of tag order, with tags 9 and 10 moved further down, but every
     * encoder below walks the fields by tag number, so the declaration order has no effect on the
     * bytes.
     */
    @WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 10,
    )
    val sid: String = sid

    @Deprecated(
        message = "stereo is deprecated",
    )
    /**
     * Like disable_dtx, this deprecated flag still travels as tag 12 whenever it is true.
     */
    @WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 11,
    )
    val stereo: Boolean = stereo

    @WireField(
        tag = 13,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        jsonName = "disableRed",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 12,
    )
    val disable_red: Boolean = disable_red

    /**
     * The ${'$'} escape puts a literal dollar sign into the string, giving the nested class name
     * Encryption$Type for the adapter lookup instead of starting a Kotlin template.
     */
    @WireField(
        tag = 14,
        adapter = "livekit.Encryption${'$'}Type#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 13,
    )
    val encryption: Encryption.Type = encryption

    @WireField(
        tag = 15,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 14,
    )
    val stream: String = stream

    /**
     * PREFER_REGRESSION is the identity value, so only a different policy writes tag 16.
     */
    @WireField(
        tag = 16,
        adapter = "livekit.BackupCodecPolicy#ADAPTER",
        jsonName = "backupCodecPolicy",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 15,
    )
    val backup_codec_policy: BackupCodecPolicy = backup_codec_policy

    /**
     * A REPEATED field has no identity check: an empty list writes no tag 9 at all, and each
     * element gets its own tag-9 entry. schemaIndex 8 keeps the field's position in the schema
     * even though it is declared after tag 16.
     */
    @WireField(
        tag = 9,
        adapter = "livekit.VideoLayer#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 8,
    )
    val layers: List<VideoLayer> = immutableCopyOf("layers", layers)

    /**
     * Same repeated handling as layers, using tag 10; the value passed to the constructor is
     * stored as the result of immutableCopyOf under the field's name.
     */
    @WireField(
        tag = 10,
        adapter = "livekit.SimulcastCodec#ADAPTER",
        jsonName = "simulcastCodecs",
        label = WireField.Label.REPEATED,
        schemaIndex = 9,
    )
    val simulcast_codecs: List<SimulcastCodec> = immutableCopyOf("simulcast_codecs", simulcast_codecs)

    /**
     * A repeated enum list written with asRepeated, one tag-17 entry per element; decoding goes
     * through tryDecode in the adapter below.
     */
    @WireField(
        tag = 17,
        adapter = "livekit.AudioTrackFeature#ADAPTER",
        jsonName = "audioFeatures",
        label = WireField.Label.REPEATED,
        schemaIndex = 16,
    )
    val audio_features: List<AudioTrackFeature> = immutableCopyOf("audio_features", audio_features)

    /**
     * Tag 18 is the highest tag in use, so it is the first field the reverse encoder writes after
     * unknownFields.
     */
    @WireField(
        tag = 18,
        adapter = "livekit.PacketTrailerFeature#ADAPTER",
        jsonName = "packetTrailerFeatures",
        label = WireField.Label.REPEATED,
        schemaIndex = 17,
    )
    val packet_trailer_features: List<PacketTrailerFeature> = immutableCopyOf("packet_trailer_features", packet_trailer_features)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * The HIDDEN level makes this override invisible to Kotlin callers, and any call that still
     * reaches it throws AssertionError. To change a field, use copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields takes part in the comparison, so two messages with the same known fields but
     * different unrecognised bytes are not equal. Lists are compared element by element in order.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AddTrackRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (cid != other.cid) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (muted != other.muted) return false
        if (disable_dtx != other.disable_dtx) return false
        if (source != other.source) return false
        if (layers != other.layers) return false
        if (simulcast_codecs != other.simulcast_codecs) return false
        if (sid != other.sid) return false
        if (stereo != other.stereo) return false
        if (disable_red != other.disable_red) return false
        if (encryption != other.encryption) return false
        if (stream != other.stream) return false
        if (backup_codec_policy != other.backup_codec_policy) return false
        if (audio_features != other.audio_features) return false
        if (packet_trailer_features != other.packet_trailer_features) return false
        return true
    }

    /**
     * The base class caches the hash and uses 0 to mean "not yet computed". Each step multiplies
     * the running value by 37 and adds the next field's hash, with Int overflow wrapping. For
     * example, a running value of 2 followed by a field hash of 5 gives 2*37+5 = 79. If the final
     * hash really is 0, it is computed again on every call, but the result is the same.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + cid.hashCode()
            result = result * 37 + name.hashCode()
            result = result * 37 + type.hashCode()
            result = result * 37 + width.hashCode()
            result = result * 37 + height.hashCode()
            result = result * 37 + muted.hashCode()
            result = result * 37 + disable_dtx.hashCode()
            result = result * 37 + source.hashCode()
            result = result * 37 + layers.hashCode()
            result = result * 37 + simulcast_codecs.hashCode()
            result = result * 37 + sid.hashCode()
            result = result * 37 + stereo.hashCode()
            result = result * 37 + disable_red.hashCode()
            result = result * 37 + encryption.hashCode()
            result = result * 37 + stream.hashCode()
            result = result * 37 + backup_codec_policy.hashCode()
            result = result * 37 + audio_features.hashCode()
            result = result * 37 + packet_trailer_features.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * String fields go through sanitize before printing. Scalars and enums are always printed,
     * even at their defaults. The four list fields are printed only when they are non-empty, and
     * unknownFields is never printed.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """cid=${sanitize(cid)}"""
        result += """name=${sanitize(name)}"""
        result += """type=$type"""
        result += """width=$width"""
        result += """height=$height"""
        result += """muted=$muted"""
        result += """disable_dtx=$disable_dtx"""
        result += """source=$source"""
        if (layers.isNotEmpty()) result += """layers=$layers"""
        if (simulcast_codecs.isNotEmpty()) result += """simulcast_codecs=$simulcast_codecs"""
        result += """sid=${sanitize(sid)}"""
        result += """stereo=$stereo"""
        result += """disable_red=$disable_red"""
        result += """encryption=$encryption"""
        result += """stream=${sanitize(stream)}"""
        result += """backup_codec_policy=$backup_codec_policy"""
        if (audio_features.isNotEmpty()) result += """audio_features=$audio_features"""
        if (packet_trailer_features.isNotEmpty()) result += """packet_trailer_features=$packet_trailer_features"""
        return result.joinToString(prefix = "AddTrackRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Each parameter defaults to the current value, so callers name only the fields they want to
     * change. The result is built through the primary constructor, so list arguments pass through
     * immutableCopyOf again.
     */
    fun copy(
        cid: String = this.cid,
        name: String = this.name,
        type: TrackType = this.type,
        width: Int = this.width,
        height: Int = this.height,
        muted: Boolean = this.muted,
        disable_dtx: Boolean = this.disable_dtx,
        source: TrackSource = this.source,
        layers: List<VideoLayer> = this.layers,
        simulcast_codecs: List<SimulcastCodec> = this.simulcast_codecs,
        sid: String = this.sid,
        stereo: Boolean = this.stereo,
        disable_red: Boolean = this.disable_red,
        encryption: Encryption.Type = this.encryption,
        stream: String = this.stream,
        backup_codec_policy: BackupCodecPolicy = this.backup_codec_policy,
        audio_features: List<AudioTrackFeature> = this.audio_features,
        packet_trailer_features: List<PacketTrailerFeature> = this.packet_trailer_features,
        unknownFields: ByteString = this.unknownFields,
    ): AddTrackRequest = AddTrackRequest(cid, name, type, width, height, muted, disable_dtx, source, layers, simulcast_codecs, sid, stereo, disable_red, encryption, stream, backup_codec_policy, audio_features, packet_trailer_features, unknownFields)

    /**
     * ADAPTER is passed to the Message superclass by every constructor call, so it has to exist
     * before the first instance is created, which the companion's initialisation provides.
     */
    companion object {
        // JvmField exposes ADAPTER as a static field to Java callers, without a getter.
        @JvmField
        val ADAPTER: ProtoAdapter<AddTrackRequest> = object : ProtoAdapter<AddTrackRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            AddTrackRequest::class, 
            "type.googleapis.com/livekit.AddTrackRequest", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            // These conditions must match encode exactly: if a field were counted here but skipped
            // there, or the reverse, a length prefix written from this size would not match the
            // bytes that follow. For example, width=640 adds 3 bytes: one key byte for tag 4 as a
            // varint, plus two varint bytes, because 640 needs 10 bits.
            override fun encodedSize(value: AddTrackRequest): Int {
                var size = value.unknownFields.size
                if (value.cid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.cid)
                if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
                if (value.type != TrackType.AUDIO) size += TrackType.ADAPTER.encodedSizeWithTag(3, value.type)
                if (value.width != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(4, value.width)
                if (value.height != 0) size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.height)
                if (value.muted != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(6, value.muted)
                if (value.disable_dtx != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.disable_dtx)
                if (value.source != TrackSource.UNKNOWN) size += TrackSource.ADAPTER.encodedSizeWithTag(8, value.source)
                // No guard is needed for repeated fields, because an empty list contributes zero
                // bytes.
                size += VideoLayer.ADAPTER.asRepeated().encodedSizeWithTag(9, value.layers)
                size += SimulcastCodec.ADAPTER.asRepeated().encodedSizeWithTag(10, value.simulcast_codecs)
                if (value.sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(11, value.sid)
                if (value.stereo != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(12, value.stereo)
                if (value.disable_red != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(13, value.disable_red)
                if (value.encryption != Encryption.Type.NONE) size += Encryption.Type.ADAPTER.encodedSizeWithTag(14, value.encryption)
                if (value.stream != "") size += ProtoAdapter.STRING.encodedSizeWithTag(15, value.stream)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) size += BackupCodecPolicy.ADAPTER.encodedSizeWithTag(16, value.backup_codec_policy)
                size += AudioTrackFeature.ADAPTER.asRepeated().encodedSizeWithTag(17, value.audio_features)
                size += PacketTrailerFeature.ADAPTER.asRepeated().encodedSizeWithTag(18, value.packet_trailer_features)
                return size
            }

            // Fields are written in ascending tag order and unknownFields is appended last, so
            // re-encoding a decoded message puts any unrecognised tags after all known ones,
            // whatever their original position.
            override fun encode(writer: ProtoWriter, value: AddTrackRequest) {
                if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.cid)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
                if (value.type != TrackType.AUDIO) TrackType.ADAPTER.encodeWithTag(writer, 3, value.type)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.width)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.height)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.muted)
                if (value.disable_dtx != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.disable_dtx)
                if (value.source != TrackSource.UNKNOWN) TrackSource.ADAPTER.encodeWithTag(writer, 8, value.source)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.layers)
                SimulcastCodec.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.simulcast_codecs)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.sid)
                if (value.stereo != false) ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.stereo)
                if (value.disable_red != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.disable_red)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 14, value.encryption)
                if (value.stream != "") ProtoAdapter.STRING.encodeWithTag(writer, 15, value.stream)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) BackupCodecPolicy.ADAPTER.encodeWithTag(writer, 16, value.backup_codec_policy)
                AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 17, value.audio_features)
                PacketTrailerFeature.ADAPTER.asRepeated().encodeWithTag(writer, 18, value.packet_trailer_features)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its output from the end toward the start, so the steps run
            // in exactly the opposite order to the forward encode: unknownFields first, then tags
            // 18 down to 1. The finished bytes come out in the same order the forward encoder
            // produces.
            override fun encode(writer: ReverseProtoWriter, value: AddTrackRequest) {
                writer.writeBytes(value.unknownFields)
                PacketTrailerFeature.ADAPTER.asRepeated().encodeWithTag(writer, 18, value.packet_trailer_features)
                AudioTrackFeature.ADAPTER.asRepeated().encodeWithTag(writer, 17, value.audio_features)
                if (value.backup_codec_policy != BackupCodecPolicy.PREFER_REGRESSION) BackupCodecPolicy.ADAPTER.encodeWithTag(writer, 16, value.backup_codec_policy)
                if (value.stream != "") ProtoAdapter.STRING.encodeWithTag(writer, 15, value.stream)
                if (value.encryption != Encryption.Type.NONE) Encryption.Type.ADAPTER.encodeWithTag(writer, 14, value.encryption)
                if (value.disable_red != false) ProtoAdapter.BOOL.encodeWithTag(writer, 13, value.disable_red)
                if (value.stereo != false) ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.stereo)
                if (value.sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.sid)
                SimulcastCodec.ADAPTER.asRepeated().encodeWithTag(writer, 10, value.simulcast_codecs)
                VideoLayer.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.layers)
                if (value.source != TrackSource.UNKNOWN) TrackSource.ADAPTER.encodeWithTag(writer, 8, value.source)
                if (value.disable_dtx != false) ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.disable_dtx)
                if (value.muted != false) ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.muted)
                if (value.height != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.height)
                if (value.width != 0) ProtoAdapter.UINT32.encodeWithTag(writer, 4, value.width)
                if (value.type != TrackType.AUDIO) TrackType.ADAPTER.encodeWithTag(writer, 3, value.type)
                if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
                if (value.cid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.cid)
            }

            // Each local starts at the field's default, so a tag that never appears leaves that
            // default in place. If a scalar tag appears more than once, the last value read wins,
            // while list fields collect every occurrence.
            override fun decode(reader: ProtoReader): AddTrackRequest {
                var cid: String = ""
                var name: String = ""
                var type: TrackType = TrackType.AUDIO
                var width: Int = 0
                var height: Int = 0
                var muted: Boolean = false
                var disable_dtx: Boolean = false
                var source: TrackSource = TrackSource.UNKNOWN
                val layers = mutableListOf<VideoLayer>()
                val simulcast_codecs = mutableListOf<SimulcastCodec>()
                var sid: String = ""
                var stereo: Boolean = false
                var disable_red: Boolean = false
                var encryption: Encryption.Type = Encryption.Type.NONE
                var stream: String = ""
                var backup_codec_policy: BackupCodecPolicy = BackupCodecPolicy.PREFER_REGRESSION
                val audio_features = mutableListOf<AudioTrackFeature>()
                val packet_trailer_features = mutableListOf<PacketTrailerFeature>()
                // The token must be handed back to endMessageAndGetUnknownFields after the loop;
                // that call ends the message and returns the unknown bytes gathered while reading.
                val token = reader.beginMessage()
                while (true) {
                    val tag = reader.nextTag()
                    // nextTag returns -1 once the message's bytes are used up, which is the only
                    // way out of the loop.
                    if (tag == -1) break
                    when (tag) {
                        1 -> cid = ProtoAdapter.STRING.decode(reader)
                        2 -> name = ProtoAdapter.STRING.decode(reader)
                        // If the enum number has no matching TrackType constant, type keeps its
                        // current value and the raw number is saved as an unknown varint under tag
                        // 3. For example, a value of 99 leaves type as AUDIO and writes 99 back
                        // out through unknownFields.
                        3 -> try {
                            type = TrackType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        4 -> width = ProtoAdapter.UINT32.decode(reader)
                        5 -> height = ProtoAdapter.UINT32.decode(reader)
                        6 -> muted = ProtoAdapter.BOOL.decode(reader)
                        7 -> disable_dtx = ProtoAdapter.BOOL.decode(reader)
                        8 -> try {
                            source = TrackSource.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // Each tag-9 entry holds one length-delimited VideoLayer, which is decoded
                        // and appended, so the list keeps the order seen on the wire.
                        9 -> layers.add(VideoLayer.ADAPTER.decode(reader))
                        10 -> simulcast_codecs.add(SimulcastCodec.ADAPTER.decode(reader))
                        11 -> sid = ProtoAdapter.STRING.decode(reader)
                        12 -> stereo = ProtoAdapter.BOOL.decode(reader)
                        13 -> disable_red = ProtoAdapter.BOOL.decode(reader)
                        14 -> try {
                            encryption = Encryption.Type.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        15 -> stream = ProtoAdapter.STRING.decode(reader)
                        16 -> try {
                            backup_codec_policy = BackupCodecPolicy.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        17 -> try {
                            // tryDecode adds decoded constants straight into audio_features. An
                            // unrecognised number lands in the catch and is kept as an unknown
                            // tag-17 varint, so that element is not in the list.
                            AudioTrackFeature.ADAPTER.tryDecode(reader, audio_features)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        18 -> try {
                            // Same pattern as tag 17 for packet_trailer_features: recognised
                            // values are appended, and an unrecognised number becomes an unknown
                            // varint under tag 18.
                            PacketTrailerFeature.ADAPTER.tryDecode(reader, packet_trailer_features)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The mutable lists built during decoding are handed to the constructor, which
                // stores them through immutableCopyOf.
                return AddTrackRequest(
                    cid = cid,
                    name = name,
                    type = type,
                    width = width,
                    height = height,
                    muted = muted,
                    disable_dtx = disable_dtx,
                    source = source,
                    layers = layers,
                    simulcast_codecs = simulcast_codecs,
                    sid = sid,
                    stereo = stereo,
                    disable_red = disable_red,
                    encryption = encryption,
                    stream = stream,
                    backup_codec_policy = backup_codec_policy,
                    audio_features = audio_features,
                    packet_trailer_features = packet_trailer_features,
                    unknownFields = reader.endMessageAndGetUnknownFields(token)
                )
            }

            // Only the two message-list fields are redacted, element by element, with their own
            // adapters. Strings, numbers and enums are kept as they are, because none is marked
            // for redaction, and unknownFields is cleared, since its contents cannot be checked.
            override fun redact(value: AddTrackRequest): AddTrackRequest = value.copy(
                layers = value.layers.redactElements(VideoLayer.ADAPTER),
                simulcast_codecs = value.simulcast_codecs.redactElements(SimulcastCodec.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        // A fixed Java serialization version id of zero for the message class.
        private const val serialVersionUID: Long = 0L
    }
}
