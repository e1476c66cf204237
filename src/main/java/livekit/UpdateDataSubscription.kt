/*
 * Defines a proto3 message that carries a list of data-track subscription changes, where each
 * nested Update holds a track sid, a subscribe flag and optional DataTrackSubscriptionOptions.
 * Each class keeps its fields immutable and pairs them with a companion ProtoAdapter that sizes,
 * encodes, decodes and redacts instances. The outer adapter hands each list element to
 * Update.ADAPTER, which hands options to DataTrackSubscriptionOptions.ADAPTER. Tags that decode
 * does not recognise are kept as unknownFields bytes and written back on encode, so they survive a
 * round trip. Equality and hashing include unknownFields, while redaction strips them at every
 * level.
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
import kotlin.DeprecationLevel

class UpdateDataSubscription(
    updates: List<Update> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdateDataSubscription, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "livekit.UpdateDataSubscription${'$'}Update#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 0,
    )
    /**
     * The caller's list is wrapped through immutableCopyOf, and the field name is passed along for
     * that helper's error reporting.
     */
    val updates: List<Update> = immutableCopyOf("updates", updates)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateDataSubscription) return false
        return unknownFields == other.unknownFields &&
            updates == other.updates
    }

    override fun hashCode(): Int {
        // hashCode is a cache field inherited from Message, and 0 means not yet computed. A
        // message whose real hash is 0 is therefore recomputed on every call, but the returned
        // value stays the same.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + updates.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list is left out, so a message with no updates prints as
        // UpdateDataSubscription{}.
        if (updates.isNotEmpty()) result += """updates=$updates"""
        return result.joinToString(prefix = "UpdateDataSubscription{", separator = ", ", postfix = "}")
    }

    /**
     * copy goes through the constructor, so the list passes through immutableCopyOf again.
     */
    fun copy(
        updates: List<Update> = this.updates,
        unknownFields: ByteString = this.unknownFields,
    ): UpdateDataSubscription = UpdateDataSubscription(updates, unknownFields)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError and is hidden from Kotlin callers; copy is the way to derive a
     * changed message.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Every field is OMIT_IDENTITY, so "", false and null are never written. Decoding a message
     * that lacks those tags gives back the same defaults, so a default Update encodes to only its
     * unknownFields bytes.
     */
    class Update(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            jsonName = "trackSid",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 0,
        )
        val track_sid: String = "",
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 1,
        )
        val subscribe: Boolean = false,
        @field:WireField(
            tag = 3,
            adapter = "livekit.DataTrackSubscriptionOptions#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY,
            schemaIndex = 2,
        )
        val options: DataTrackSubscriptionOptions? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<Update, Nothing>(ADAPTER, unknownFields) {
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Update) return false
            return unknownFields == other.unknownFields &&
                track_sid == other.track_sid &&
                subscribe == other.subscribe &&
                options == other.options
        }

        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + track_sid.hashCode()
                result = result * 37 + subscribe.hashCode()
                // A null options contributes 0 to the hash, matching how equals treats two null
                // options as equal.
                result = result * 37 + (options?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        override fun toString(): String {
            val result = mutableListOf<String>()
            // track_sid and subscribe are printed even at their defaults, while options appears
            // only when non-null.
            result += """track_sid=${sanitize(track_sid)}"""
            result += """subscribe=$subscribe"""
            if (options != null) result += """options=$options"""
            return result.joinToString(prefix = "Update{", separator = ", ", postfix = "}")
        }

        fun copy(
            track_sid: String = this.track_sid,
            subscribe: Boolean = this.subscribe,
            options: DataTrackSubscriptionOptions? = this.options,
            unknownFields: ByteString = this.unknownFields,
        ): Update = Update(track_sid, subscribe, options, unknownFields)

        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Update> = object : ProtoAdapter<Update>(
                FieldEncoding.LENGTH_DELIMITED, 
                Update::class, 
                "type.googleapis.com/livekit.UpdateDataSubscription.Update", 
                Syntax.PROTO_3, 
                null, 
                "livekit_rtc.proto"
            ) {
                override fun encodedSize(value: Update): Int {
                    var size = value.unknownFields.size
                    // The skip conditions must match encode exactly, because an enclosing adapter
                    // uses this size as the length prefix. For example, track_sid "TR_a" costs 1
                    // tag byte + 1 length byte + 4 = 6, and subscribe true costs 1 + 1 = 2, giving
                    // 8 before options and unknownFields are added.
                    if (value.track_sid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.track_sid)
                    if (value.subscribe != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.subscribe)
                    // No null check is needed here, because Wire's encodedSizeWithTag yields 0 for
                    // a null value and encodeWithTag writes nothing for one.
                    size += DataTrackSubscriptionOptions.ADAPTER.encodedSizeWithTag(3, value.options)
                    return size
                }

                // Fields are written in ascending tag order, and the unknownFields bytes are
                // appended last.
                override fun encode(writer: ProtoWriter, value: Update) {
                    if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
                    if (value.subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.subscribe)
                    DataTrackSubscriptionOptions.ADAPTER.encodeWithTag(writer, 3, value.options)
                    writer.writeBytes(value.unknownFields)
                }

                // ReverseProtoWriter fills its buffer from the end, so the steps run in the exact
                // reverse of the forward encode. This yields the same byte order: tags 1, 2, 3,
                // then unknownFields.
                override fun encode(writer: ReverseProtoWriter, value: Update) {
                    writer.writeBytes(value.unknownFields)
                    DataTrackSubscriptionOptions.ADAPTER.encodeWithTag(writer, 3, value.options)
                    if (value.subscribe != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.subscribe)
                    if (value.track_sid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.track_sid)
                }

                // Locals start at the proto3 defaults, so tags missing from the input leave those
                // values in place.
                override fun decode(reader: ProtoReader): Update {
                    var track_sid: String = ""
                    var subscribe: Boolean = false
                    var options: DataTrackSubscriptionOptions? = null
                    // forEachTag collects the bytes of every tag sent to readUnknownField and
                    // returns them. If tag 3 appears twice, the later options replaces the earlier
                    // one rather than being merged with it.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> track_sid = ProtoAdapter.STRING.decode(reader)
                            2 -> subscribe = ProtoAdapter.BOOL.decode(reader)
                            3 -> options = DataTrackSubscriptionOptions.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return Update(
                        track_sid = track_sid,
                        subscribe = subscribe,
                        options = options,
                        unknownFields = unknownFields
                    )
                }

                // track_sid and subscribe are kept as they are, options is redacted by its own
                // adapter, and unknownFields are dropped.
                override fun redact(value: Update): Update = value.copy(
                    options = value.options?.let(DataTrackSubscriptionOptions.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }

            // Message is serializable, and this fixes the serial version at 0.
            private const val serialVersionUID: Long = 0L
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateDataSubscription> = object : ProtoAdapter<UpdateDataSubscription>(
            FieldEncoding.LENGTH_DELIMITED, 
            UpdateDataSubscription::class, 
            "type.googleapis.com/livekit.UpdateDataSubscription", 
            Syntax.PROTO_3, 
            null, 
            "livekit_rtc.proto"
        ) {
            override fun encodedSize(value: UpdateDataSubscription): Int {
                var size = value.unknownFields.size
                // asRepeated emits each element as its own length-delimited tag 1 record. An empty
                // list adds 0 bytes, so it leaves no trace on the wire.
                size += Update.ADAPTER.asRepeated().encodedSizeWithTag(1, value.updates)
                return size
            }

            override fun encode(writer: ProtoWriter, value: UpdateDataSubscription) {
                // Updates go first and unknownFields after, so unknown tags that were interleaved
                // in the input are regrouped at the end when re-encoded.
                Update.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updates)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: UpdateDataSubscription) {
                writer.writeBytes(value.unknownFields)
                // This is the reverse of the forward order, because the reverse writer prepends.
                Update.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.updates)
            }

            override fun decode(reader: ProtoReader): UpdateDataSubscription {
                val updates = mutableListOf<Update>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag 1 occurrence appends one decoded Update, so list order follows
                        // wire order. Unknown tags between elements do not break the sequence.
                        1 -> updates.add(Update.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateDataSubscription(
                    updates = updates,
                    unknownFields = unknownFields
                )
            }

            // redactElements applies Update.ADAPTER.redact to each element, so the options and
            // unknownFields of every nested Update are redacted as well.
            override fun redact(value: UpdateDataSubscription): UpdateDataSubscription = value.copy(
                updates = value.updates.redactElements(Update.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
