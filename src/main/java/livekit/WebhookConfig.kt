/*
 * An immutable proto3 message holding a webhook url, a signing_key and an optional nested
 * FilterParams, plus any unrecognised wire bytes kept in unknownFields so they survive a decode
 * and re-encode. All reading and writing goes through the companion ADAPTER: encodedSize and the
 * two encode methods must agree on which fields are written, and decode rebuilds an instance from
 * tags. Empty strings and a null filter_params are treated as absent and are not written. equals
 * and hashCode cover every field, including the unknown bytes.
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

class WebhookConfig(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0
    )
    @JvmField
    val url: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "signingKey",
        schemaIndex = 1
    )
    @JvmField
    val signing_key: String = "",
    @field:WireField(
        tag = 3,
        adapter = "livekit.FilterParams#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "filterParams",
        schemaIndex = 2
    )
    @JvmField
    val filter_params: FilterParams? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<WebhookConfig, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Builders are unavailable, so this throws AssertionError and is hidden from Kotlin callers;
     * use copy to derive a changed instance.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is WebhookConfig) return false
        // Unknown bytes take part in equality, so two configs with identical known fields but
        // different preserved extra fields are not equal.
        if (unknownFields != other.unknownFields) return false
        if (url != other.url) return false
        if (signing_key != other.signing_key) return false
        if (filter_params != other.filter_params) return false
        return true
    }

    override fun hashCode(): Int {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // hash that really works out to 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + url.hashCode()
            result = result * 37 + signing_key.hashCode()
            // A null filter_params contributes 0, so null and a nested message whose hash is 0 mix
            // in the same way.
            result = result * 37 + (filter_params?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // url and signing_key are always listed, even when empty, and are passed through sanitize;
        // filter_params appears only when it is set.
        result += """url=${sanitize(url)}"""
        result += """signing_key=${sanitize(signing_key)}"""
        if (filter_params != null) result += """filter_params=$filter_params"""
        return result.joinToString(prefix = "WebhookConfig{", separator = ", ", postfix = "}")
    }

    /**
     * Unless overridden, the copy keeps this instance's unknownFields.
     */
    fun copy(
        url: String = this.url,
        signing_key: String = this.signing_key,
        filter_params: FilterParams? = this.filter_params,
        unknownFields: ByteString = this.unknownFields
    ): WebhookConfig = WebhookConfig(url, signing_key, filter_params, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<WebhookConfig> = object : ProtoAdapter<WebhookConfig>(
            FieldEncoding.LENGTH_DELIMITED,
            WebhookConfig::class,
            "type.googleapis.com/livekit.WebhookConfig",
            Syntax.PROTO_3,
            null,
            "livekit_models.proto"
        ) {
            // This must count exactly the bytes that encode writes; for example, url "ab" costs
            // one tag byte, one length byte and two data bytes, which is 4.
            override fun encodedSize(value: WebhookConfig): Int {
                var size = value.unknownFields.size
                if (value.url != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.url)
                if (value.signing_key != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.signing_key)
                if (value.filter_params != null) size +=
                        FilterParams.ADAPTER.encodedSizeWithTag(3, value.filter_params)
                return size
            }

            // Fields are written in ascending tag order and any preserved unknown bytes are
            // appended last.
            override fun encode(writer: ProtoWriter, value: WebhookConfig) {
                if (value.url != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
                if (value.signing_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.signing_key)
                if (value.filter_params != null) FilterParams.ADAPTER.encodeWithTag(writer, 3,
                        value.filter_params)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end, so writing unknown bytes first and
            // then tags 3, 2, 1 gives the same byte layout as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: WebhookConfig) {
                writer.writeBytes(value.unknownFields)
                if (value.filter_params != null) FilterParams.ADAPTER.encodeWithTag(writer, 3,
                        value.filter_params)
                if (value.signing_key != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.signing_key)
                if (value.url != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
            }

            // Fields missing from the input keep these proto3 defaults; if a tag repeats, the
            // later value replaces the earlier one, including for filter_params, which is replaced
            // rather than merged.
            override fun decode(reader: ProtoReader): WebhookConfig {
                var url: String = ""
                var signing_key: String = ""
                var filter_params: FilterParams? = null
                // forEachTag returns the bytes that readUnknownField gathered for unrecognised
                // tags, and these become the new instance's unknownFields.
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    1 -> url = ProtoAdapter.STRING.decode(reader)
                    2 -> signing_key = ProtoAdapter.STRING.decode(reader)
                    3 -> filter_params = FilterParams.ADAPTER.decode(reader)
                    else -> reader.readUnknownField(tag)
                } }
                return WebhookConfig(
                    url = url,
                    signing_key = signing_key,
                    filter_params = filter_params,
                    unknownFields = unknownFields
                )
            }

            // Redaction clears the unknown bytes and redacts filter_params through its own
            // adapter; url and signing_key are carried over unchanged here.
            override fun redact(value: WebhookConfig): WebhookConfig = value.copy(
                filter_params = value.filter_params?.let(FilterParams.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
