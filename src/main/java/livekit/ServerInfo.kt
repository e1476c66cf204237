/*
 * ServerInfo is an immutable proto3 message that carries a server's edition, version text,
 * protocol numbers, region, node id and debug text. The companion ADAPTER turns instances into
 * wire bytes and back. Any field equal to its default (Standard, empty string or 0) is skipped on
 * write, and decode starts from those same defaults, so a skipped field comes back unchanged. Tags
 * the decoder does not recognise are kept as raw bytes in unknownFields and written out again on
 * encode. The nested Edition enum has its own adapter, which maps wire numbers to constants.
 */
package livekit

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Each field's OMIT_IDENTITY label matches the adapter's checks: a field holding its default value
 * produces no bytes at all.
 */
public class ServerInfo(
  @field:WireField(
    tag = 1,
    adapter = "livekit.ServerInfo${'$'}Edition#ADAPTER",
    schemaIndex = 0,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val edition: Edition = Edition.Standard,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 1,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val version: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 2,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val protocol: Int = 0,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 3,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val region: String = "",
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "nodeId",
    schemaIndex = 4,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val node_id: String = "",
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    jsonName = "debugInfo",
    schemaIndex = 5,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val debug_info: String = "",
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    jsonName = "agentProtocol",
    schemaIndex = 6,
    label = WireField.Label.OMIT_IDENTITY,
  )
  public val agent_protocol: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ServerInfo, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // This method always throws, so callers must use copy to derive changed instances.
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build;" +
      " see https://square.github.io/wire/wire_compiler/#kotlin")

  // unknownFields is part of equality, so two messages with identical known fields but different
  // retained unknown bytes are not equal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ServerInfo) return false
    if (unknownFields != other.unknownFields) return false
    if (edition != other.edition) return false
    if (version != other.version) return false
    if (protocol != other.protocol) return false
    if (region != other.region) return false
    if (node_id != other.node_id) return false
    if (debug_info != other.debug_info) return false
    if (agent_protocol != other.agent_protocol) return false
    return true
  }

  override fun hashCode(): Int {
    // The result is cached in the inherited hashCode field, with 0 meaning "not yet computed"; a
    // hash that really works out to 0 is therefore recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Each step multiplies the running result by 37 before adding the next field's hash, so the
      // field order here affects the result.
      result = result * 37 + edition.hashCode()
      result = result * 37 + version.hashCode()
      result = result * 37 + protocol.hashCode()
      result = result * 37 + region.hashCode()
      result = result * 37 + node_id.hashCode()
      result = result * 37 + debug_info.hashCode()
      result = result * 37 + agent_protocol.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """edition=$edition"""
    // String fields pass through sanitize before printing, and unknownFields is left out of the
    // text entirely.
    result += """version=${sanitize(version)}"""
    result += """protocol=$protocol"""
    result += """region=${sanitize(region)}"""
    result += """node_id=${sanitize(node_id)}"""
    result += """debug_info=${sanitize(debug_info)}"""
    result += """agent_protocol=$agent_protocol"""
    return result.joinToString(prefix = "ServerInfo{", separator = ", ", postfix = "}")
  }

  // Every parameter defaults to the current value, so only the named arguments change; retained
  // unknown bytes carry over unless replaced.
  public fun copy(
    edition: Edition = this.edition,
    version: String = this.version,
    protocol: Int = this.protocol,
    region: String = this.region,
    node_id: String = this.node_id,
    debug_info: String = this.debug_info,
    agent_protocol: Int = this.agent_protocol,
    unknownFields: ByteString = this.unknownFields,
  ): ServerInfo = ServerInfo(edition, version, protocol, region, node_id, debug_info, agent_protocol,
      unknownFields)

  public enum class Edition(
    override val `value`: Int,
  ) : WireEnum {
    // The numbers in parentheses are the values written on the wire; Standard(0) is the default,
    // and the message adapter never writes it.
    Standard(0),
    Cloud(1),
    ;

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<Edition> = object : EnumAdapter<Edition>(
        Edition::class,
        Syntax.PROTO_3,
        Standard
      ) {
        // When this returns null, the adapter signals an unmapped number by throwing, and the
        // message decoder catches that.
        protected override fun fromValue(`value`: Int): Edition? = Edition.fromValue(value)
      }

      @JvmStatic
      public fun fromValue(`value`: Int): Edition? = when (value) {
        0 -> Standard
        1 -> Cloud
        else -> null
      }
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ServerInfo> = object : ProtoAdapter<ServerInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      ServerInfo::class, 
      "type.googleapis.com/livekit.ServerInfo", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // This size must match what encode writes. For example, with only version "1.0" and protocol
      // 16 set, the size is 5 (tag, length and 3 bytes) plus 2 (tag and a one-byte varint), which
      // is 7.
      public override fun encodedSize(`value`: ServerInfo): Int {
        var size = value.unknownFields.size
        if (value.edition != Edition.Standard) size +=
            Edition.ADAPTER.encodedSizeWithTag(1, value.edition)
        if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
        if (value.protocol != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.protocol)
        if (value.region != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.region)
        if (value.node_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.node_id)
        if (value.debug_info != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(6, value.debug_info)
        if (value.agent_protocol != 0) size +=
            ProtoAdapter.INT32.encodedSizeWithTag(7, value.agent_protocol)
        return size
      }

      // Known fields are written in ascending tag order, and the retained unknown bytes are
      // appended after them.
      public override fun encode(writer: ProtoWriter, `value`: ServerInfo) {
        if (value.edition != Edition.Standard) Edition.ADAPTER.encodeWithTag(writer, 1, value.edition)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
        if (value.protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.protocol)
        if (value.region != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.region)
        if (value.node_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.node_id)
        if (value.debug_info != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.debug_info)
        if (value.agent_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 7,
            value.agent_protocol)
        writer.writeBytes(value.unknownFields)
      }

      // A reverse writer emits from the end backward, so unknownFields goes first and tags run
      // from 7 down to 1; the resulting bytes match the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: ServerInfo) {
        writer.writeBytes(value.unknownFields)
        if (value.agent_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 7,
            value.agent_protocol)
        if (value.debug_info != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.debug_info)
        if (value.node_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.node_id)
        if (value.region != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.region)
        if (value.protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.protocol)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
        if (value.edition != Edition.Standard) Edition.ADAPTER.encodeWithTag(writer, 1, value.edition)
      }

      // The locals start at the field defaults, so any tag missing from the input leaves its
      // default in place; if a tag repeats, the last occurrence wins.
      public override fun decode(reader: ProtoReader): ServerInfo {
        var edition: Edition = Edition.Standard
        var version: String = ""
        var protocol: Int = 0
        var region: String = ""
        var node_id: String = ""
        var debug_info: String = ""
        var agent_protocol: Int = 0
        // forEachTag returns the bytes gathered for unrecognised tags, which the else branch
        // collects through readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> try {
              edition = Edition.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              // An edition number with no matching constant is kept as a varint unknown field, and
              // edition keeps its earlier value, which is Standard if no valid tag 1 came before.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            2 -> version = ProtoAdapter.STRING.decode(reader)
            3 -> protocol = ProtoAdapter.INT32.decode(reader)
            4 -> region = ProtoAdapter.STRING.decode(reader)
            5 -> node_id = ProtoAdapter.STRING.decode(reader)
            6 -> debug_info = ProtoAdapter.STRING.decode(reader)
            7 -> agent_protocol = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ServerInfo(
          edition = edition,
          version = version,
          protocol = protocol,
          region = region,
          node_id = node_id,
          debug_info = debug_info,
          agent_protocol = agent_protocol,
          unknownFields = unknownFields
        )
      }

      // Redaction only drops the retained unknown bytes; every declared field is copied unchanged.
      public override fun redact(`value`: ServerInfo): ServerInfo = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Serialization version identifier for the companion.
     */
    private const val serialVersionUID: Long = 0L
  }
}
