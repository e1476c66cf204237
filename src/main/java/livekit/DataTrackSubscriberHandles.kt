/*
 * Defines a proto3 message from livekit_rtc.proto that maps numeric subscriber handles to
 * PublishedDataTrack entries, each holding a publisher identity, a publisher sid and a track sid.
 * Both classes are immutable values; equality, hashing and copy all take unknownFields into
 * account. Each class's companion ADAPTER does the wire work: encode writes the known fields and
 * then the preserved unknown bytes, and decode walks the tags, fills locals and keeps unrecognized
 * fields for re-encoding. redact returns a copy with unknown fields stripped, and for the outer
 * message it also redacts every map value.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Maps subscriber handles to the published data tracks they refer to.
 */
class DataTrackSubscriberHandles(
  sub_handles: Map<Int, PublishedDataTrack> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<DataTrackSubscriberHandles, Nothing>(ADAPTER, unknownFields) {
  /**
   * Keys go through the UINT32 adapter and values through PublishedDataTrack.ADAPTER; map entries
   * are written under tag 1.
   */
  @field:WireField(
    tag = 1,
    keyAdapter = "com.squareup.wire.ProtoAdapter#UINT32",
    adapter = "livekit.DataTrackSubscriberHandles${'$'}PublishedDataTrack#ADAPTER",
    jsonName = "subHandles",
    schemaIndex = 0,
  )
  /**
   * The constructor argument goes through immutableCopyOf, so the property is exposed only as a
   * read-only map.
   */
  val sub_handles: Map<Int, PublishedDataTrack> =
      immutableCopyOf("sub_handles", sub_handles)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws AssertionError and is hidden from Kotlin callers; use copy to derive a changed
   * instance.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DataTrackSubscriberHandles) return false
    // Unrecognized bytes count toward equality, so two messages with the same map but different
    // unknown fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (sub_handles != other.sub_handles) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hashCode field inherited from Message caches the result, and 0 means not yet computed; a
    // value whose real hash is 0 is just recomputed on each call, which still gives the right
    // answer.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + sub_handles.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An empty map is left out entirely, so an empty message prints as
    // DataTrackSubscriberHandles{}.
    if (sub_handles.isNotEmpty()) result += """sub_handles=$sub_handles"""
    return result.joinToString(prefix = "DataTrackSubscriberHandles{", separator = ", ", postfix =
        "}")
  }

  public fun copy(sub_handles: Map<Int, PublishedDataTrack> = this.sub_handles,
      unknownFields: ByteString = this.unknownFields): DataTrackSubscriberHandles =
      DataTrackSubscriberHandles(sub_handles, unknownFields)

  /**
   * All three string fields use OMIT_IDENTITY, so an empty string is the default and is never
   * written to the wire.
   */
  class PublishedDataTrack(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "publisherIdentity",
      schemaIndex = 0,
    )
    val publisher_identity: String = "",
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "publisherSid",
      schemaIndex = 1,
    )
    val publisher_sid: String = "",
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "trackSid",
      schemaIndex = 2,
    )
    val track_sid: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<PublishedDataTrack, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is PublishedDataTrack) return false
      // As in the outer class, unknownFields is compared before the three strings, so unrecognized
      // data alone can make instances unequal.
      if (unknownFields != other.unknownFields) return false
      if (publisher_identity != other.publisher_identity) return false
      if (publisher_sid != other.publisher_sid) return false
      if (track_sid != other.track_sid) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + publisher_identity.hashCode()
        result = result * 37 + publisher_sid.hashCode()
        result = result * 37 + track_sid.hashCode()
        hashCode = result
      }
      return result
    }

    public override fun toString(): String {
      val result = mutableListOf<String>()
      // Unlike the outer toString, all three fields are printed even when empty, each passed
      // through sanitize.
      result += """publisher_identity=${sanitize(publisher_identity)}"""
      result += """publisher_sid=${sanitize(publisher_sid)}"""
      result += """track_sid=${sanitize(track_sid)}"""
      return result.joinToString(prefix = "PublishedDataTrack{", separator = ", ", postfix = "}")
    }

    public fun copy(
      publisher_identity: String = this.publisher_identity,
      publisher_sid: String = this.publisher_sid,
      track_sid: String = this.track_sid,
      unknownFields: ByteString = this.unknownFields,
    ): PublishedDataTrack = PublishedDataTrack(publisher_identity, publisher_sid, track_sid,
        unknownFields)

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<PublishedDataTrack> = object :
          ProtoAdapter<PublishedDataTrack>(
        FieldEncoding.LENGTH_DELIMITED, 
        PublishedDataTrack::class, 
        "type.googleapis.com/livekit.DataTrackSubscriberHandles.PublishedDataTrack", 
        PROTO_3, 
        null, 
        "livekit_rtc.proto"
      ) {
        // Must agree byte for byte with encode: it skips empty strings under the same conditions,
        // so an all-empty value with no unknown fields has size 0.
        public override fun encodedSize(`value`: PublishedDataTrack): Int {
          var size = value.unknownFields.size
          if (value.publisher_identity != "") size += STRING.encodedSizeWithTag(1,
              value.publisher_identity)
          if (value.publisher_sid != "") size += STRING.encodedSizeWithTag(2, value.publisher_sid)
          if (value.track_sid != "") size += STRING.encodedSizeWithTag(3, value.track_sid)
          return size
        }

        public override fun encode(writer: ProtoWriter, `value`: PublishedDataTrack): Unit {
          if (value.publisher_identity != "") STRING.encodeWithTag(writer, 1,
              value.publisher_identity)
          if (value.publisher_sid != "") STRING.encodeWithTag(writer, 2, value.publisher_sid)
          if (value.track_sid != "") STRING.encodeWithTag(writer, 3, value.track_sid)
          // Unknown fields are appended after the known tags, keeping data from newer schemas when
          // re-encoding.
          writer.writeBytes(value.unknownFields)
        }

        public override fun encode(writer: ReverseProtoWriter, `value`: PublishedDataTrack): Unit {
          // The reverse writer fills its buffer from the end, so writing unknown fields first and
          // tag 3 down to 1 yields the same byte order as the forward encode.
          writer.writeBytes(value.unknownFields)
          if (value.track_sid != "") STRING.encodeWithTag(writer, 3, value.track_sid)
          if (value.publisher_sid != "") STRING.encodeWithTag(writer, 2, value.publisher_sid)
          if (value.publisher_identity != "") STRING.encodeWithTag(writer, 1,
              value.publisher_identity)
        }

        public override fun decode(reader: ProtoReader): PublishedDataTrack {
          var publisher_identity: String = ""
          var publisher_sid: String = ""
          var track_sid: String = ""
          // forEachTag reads until the message ends and returns the collected unknown bytes; a tag
          // seen twice keeps its last value, e.g. two tag 3 entries "a" then "b" give track_sid
          // "b".
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> publisher_identity = STRING.decode(reader)
              2 -> publisher_sid = STRING.decode(reader)
              3 -> track_sid = STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return PublishedDataTrack(
            publisher_identity = publisher_identity,
            publisher_sid = publisher_sid,
            track_sid = track_sid,
            unknownFields = unknownFields
          )
        }

        // Only unknownFields is cleared; the three strings are kept unchanged.
        public override fun redact(`value`: PublishedDataTrack): PublishedDataTrack =
            value.copy(unknownFields = ByteString.EMPTY)
      }

      // Fixed serialization version for the JVM Serializable contract inherited through Message.
      private const val serialVersionUID: Long = 0L
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<DataTrackSubscriberHandles> = object :
        ProtoAdapter<DataTrackSubscriberHandles>(
      FieldEncoding.LENGTH_DELIMITED, 
      DataTrackSubscriberHandles::class, 
      "type.googleapis.com/livekit.DataTrackSubscriberHandles", 
      PROTO_3, 
      null, 
      "livekit_rtc.proto"
    ) {
      // Built lazily on first use; each map entry travels as a nested record whose field 1 is the
      // uint32 key and field 2 is the PublishedDataTrack value.
      private val sub_handlesAdapter: ProtoAdapter<Map<Int, PublishedDataTrack>> by lazy {
          newMapAdapter(UINT32, PublishedDataTrack.ADAPTER) }

      public override fun encodedSize(`value`: DataTrackSubscriberHandles): Int {
        var size = value.unknownFields.size
        // The map adapter's size covers each entry's tag and length prefix as well as the key and
        // value bytes.
        size += sub_handlesAdapter.encodedSizeWithTag(1, value.sub_handles)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: DataTrackSubscriberHandles): Unit {
        // Order mirrors encodedSize: map entries first, then the raw unknown bytes.
        sub_handlesAdapter.encodeWithTag(writer, 1, value.sub_handles)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: DataTrackSubscriberHandles):
          Unit {
        // Unknown bytes are written first because the reverse writer prepends, so they still end
        // up after the map entries.
        writer.writeBytes(value.unknownFields)
        sub_handlesAdapter.encodeWithTag(writer, 1, value.sub_handles)
      }

      public override fun decode(reader: ProtoReader): DataTrackSubscriberHandles {
        // Each tag 1 occurrence decodes as its own small map that is merged in, so a repeated key
        // replaces the earlier one; entries (5, A) then (5, B) leave 5 mapped to B.
        val sub_handles = mutableMapOf<Int, PublishedDataTrack>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sub_handles.putAll(sub_handlesAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return DataTrackSubscriberHandles(
          sub_handles = sub_handles,
          unknownFields = unknownFields
        )
      }

      // Values are redacted through PublishedDataTrack.ADAPTER, so nested unknown fields are
      // dropped as well, while keys stay as they are.
      public override fun redact(`value`: DataTrackSubscriberHandles): DataTrackSubscriberHandles =
          value.copy(
        sub_handles = value.sub_handles.redactElements(PublishedDataTrack.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Same fixed serialization version as the nested class.
     */
    private const val serialVersionUID: Long = 0L
  }
}
