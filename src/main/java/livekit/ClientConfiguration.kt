/*
 * Holds an immutable protobuf message with two optional VideoConfiguration values, two
 * ClientConfigSetting values that default to UNSET, and an optional DisabledCodecs, plus any
 * unread wire bytes kept in unknownFields. The companion ADAPTER carries data between instances
 * and bytes: encodedSize and both encode methods leave out every field still at its default (null
 * or UNSET), and decode starts every field at that same default before reading tags. equals,
 * hashCode and toString all work over the same five fields and unknownFields. copy and redact
 * return new instances rather than changing this one.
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
import okio.ByteString

/**
 * Every field is marked OMIT_IDENTITY, which matches the adapter never writing a null or UNSET
 * field. An explicit UNSET and a missing tag therefore decode to the same value.
 */
class ClientConfiguration(
    @field:WireField(
        tag = 1,
        adapter = "livekit.VideoConfiguration#ADAPTER",
        schemaIndex = 0,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val video: VideoConfiguration? = null,
    @field:WireField(
        tag = 2,
        adapter = "livekit.VideoConfiguration#ADAPTER",
        schemaIndex = 1,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val screen: VideoConfiguration? = null,
    @field:WireField(
        tag = 3,
        adapter = "livekit.ClientConfigSetting#ADAPTER",
        jsonName = "resumeConnection",
        schemaIndex = 2,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val resume_connection: ClientConfigSetting = ClientConfigSetting.UNSET,
    @field:WireField(
        tag = 4,
        adapter = "livekit.DisabledCodecs#ADAPTER",
        jsonName = "disabledCodecs",
        schemaIndex = 3,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val disabled_codecs: DisabledCodecs? = null,
    @field:WireField(
        tag = 5,
        adapter = "livekit.ClientConfigSetting#ADAPTER",
        jsonName = "forceRelay",
        schemaIndex = 4,
        label = WireField.Label.OMIT_IDENTITY,
    )
    val force_relay: ClientConfigSetting = ClientConfigSetting.UNSET,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ClientConfiguration, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError, and the HIDDEN deprecation keeps Kotlin callers from seeing
     * it; build changed values with copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields is compared too, so two messages with equal known fields but different
     * preserved unknown bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ClientConfiguration) return false
        if (unknownFields != other.unknownFields) return false
        if (video != other.video) return false
        if (screen != other.screen) return false
        if (resume_connection != other.resume_connection) return false
        if (disabled_codecs != other.disabled_codecs) return false
        if (force_relay != other.force_relay) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
     * message whose hash really is 0 is recomputed on every call. Fields fold in order with a
     * multiplier of 37, as in ((((u*37+v)*37+s)*37+r)*37+d)*37+f, and a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (video?.hashCode() ?: 0)
            result = result * 37 + (screen?.hashCode() ?: 0)
            result = result * 37 + resume_connection.hashCode()
            result = result * 37 + (disabled_codecs?.hashCode() ?: 0)
            result = result * 37 + force_relay.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Null message fields are left out, but both settings are always printed even when UNSET;
     * unknownFields is never printed.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (video != null) result += """video=$video"""
        if (screen != null) result += """screen=$screen"""
        result += """resume_connection=$resume_connection"""
        if (disabled_codecs != null) result += """disabled_codecs=$disabled_codecs"""
        result += """force_relay=$force_relay"""
        return result.joinToString(prefix = "ClientConfiguration{", separator = ", ", postfix = "}")
    }

    fun copy(
        video: VideoConfiguration? = this.video,
        screen: VideoConfiguration? = this.screen,
        resume_connection: ClientConfigSetting = this.resume_connection,
        disabled_codecs: DisabledCodecs? = this.disabled_codecs,
        force_relay: ClientConfigSetting = this.force_relay,
        unknownFields: ByteString = this.unknownFields,
    ): ClientConfiguration = ClientConfiguration(video, screen, resume_connection, disabled_codecs, force_relay, unknownFields)

    companion object {
        // Encodes this message as length-delimited under the shown type URL with proto3 rules,
        // tied to livekit_models.proto.
        @JvmField
        public val ADAPTER: ProtoAdapter<ClientConfiguration> = object :
            ProtoAdapter<ClientConfiguration>(
            FieldEncoding.LENGTH_DELIMITED, 
            ClientConfiguration::class, 
            "type.googleapis.com/livekit.ClientConfiguration", 
            Syntax.PROTO_3, 
            null, 
            "livekit_models.proto"
        ) {
            // Must skip exactly the same defaults as encode, or the length written ahead of a
            // nested copy of this message would not match its bytes. The size starts from the raw
            // unknownFields length and adds each present field with its tag.
            override fun encodedSize(value: ClientConfiguration): Int {
                var size = value.unknownFields.size
                if (value.video != null) size += VideoConfiguration.ADAPTER.encodedSizeWithTag(1, value.video)
                if (value.screen != null) size += VideoConfiguration.ADAPTER.encodedSizeWithTag(2, value.screen)
                if (value.resume_connection != ClientConfigSetting.UNSET) size += ClientConfigSetting.ADAPTER.encodedSizeWithTag(3, value.resume_connection)
                if (value.disabled_codecs != null) size += DisabledCodecs.ADAPTER.encodedSizeWithTag(4, value.disabled_codecs)
                if (value.force_relay != ClientConfigSetting.UNSET) size += ClientConfigSetting.ADAPTER.encodedSizeWithTag(5, value.force_relay)
                return size
            }

            // Writes tags in ascending order 1 to 5 and then appends the preserved unknown bytes.
            override fun encode(writer: ProtoWriter, value: ClientConfiguration) {
                if (value.video != null) VideoConfiguration.ADAPTER.encodeWithTag(writer, 1, value.video)
                if (value.screen != null) VideoConfiguration.ADAPTER.encodeWithTag(writer, 2, value.screen)
                if (value.resume_connection != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 3, value.resume_connection)
                if (value.disabled_codecs != null) DisabledCodecs.ADAPTER.encodeWithTag(writer, 4, value.disabled_codecs)
                if (value.force_relay != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 5, value.force_relay)
                writer.writeBytes(value.unknownFields)
            }

            // A ReverseProtoWriter fills its buffer from the end, so the calls run backwards
            // (unknown bytes first, then tag 5 down to 1). This gives the same byte layout as the
            // forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ClientConfiguration) {
                writer.writeBytes(value.unknownFields)
                if (value.force_relay != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 5, value.force_relay)
                if (value.disabled_codecs != null) DisabledCodecs.ADAPTER.encodeWithTag(writer, 4, value.disabled_codecs)
                if (value.resume_connection != ClientConfigSetting.UNSET) ClientConfigSetting.ADAPTER.encodeWithTag(writer, 3, value.resume_connection)
                if (value.screen != null) VideoConfiguration.ADAPTER.encodeWithTag(writer, 2, value.screen)
                if (value.video != null) VideoConfiguration.ADAPTER.encodeWithTag(writer, 1, value.video)
            }

            // Each local starts at its default, so a tag missing from the input leaves that
            // default in place. When a tag repeats, each read is assigned over the last one, so
            // the last occurrence wins, nested messages included.
            override fun decode(reader: ProtoReader): ClientConfiguration {
                var video: VideoConfiguration? = null
                var screen: VideoConfiguration? = null
                var resume_connection: ClientConfigSetting = ClientConfigSetting.UNSET
                var disabled_codecs: DisabledCodecs? = null
                var force_relay: ClientConfigSetting = ClientConfigSetting.UNSET
                // forEachTag hands back whatever bytes were routed to unknown fields, for the new
                // instance to keep.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> video = VideoConfiguration.ADAPTER.decode(reader)
                        2 -> screen = VideoConfiguration.ADAPTER.decode(reader)
                        // A number that ClientConfigSetting does not define throws here. The raw
                        // number is then stored as a VARINT unknown field under tag 3, so
                        // re-encoding keeps it while resume_connection keeps its earlier value.
                        3 -> try {
                            resume_connection = ClientConfigSetting.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        4 -> disabled_codecs = DisabledCodecs.ADAPTER.decode(reader)
                        // Same fallback as tag 3: an unrecognised force_relay number is kept as an
                        // unknown VARINT under tag 5.
                        5 -> try {
                            force_relay = ClientConfigSetting.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ClientConfiguration(
                    video = video,
                    screen = screen,
                    resume_connection = resume_connection,
                    disabled_codecs = disabled_codecs,
                    force_relay = force_relay,
                    unknownFields = unknownFields
                )
            }

            // Redacts nested messages through their own adapters and drops all unknown bytes,
            // while both settings are copied over unchanged.
            override fun redact(value: ClientConfiguration): ClientConfiguration = value.copy(
                video = value.video?.let(VideoConfiguration.ADAPTER::redact),
                screen = value.screen?.let(VideoConfiguration.ADAPTER::redact),
                disabled_codecs = value.disabled_codecs?.let(DisabledCodecs.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Pins the Java serialization version of this class to 0.
        private const val serialVersionUID: Long = 0L
    }
}
