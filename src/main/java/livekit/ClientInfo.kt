/*
 * Defines an immutable proto3 message with twelve descriptive client fields and a nested SDK enum,
 * plus the ProtoAdapter that sizes, encodes, decodes and redacts it. Any field still at its
 * default value (empty string, 0, or SDK.UNKNOWN) is left off the wire, and decoding fills absent
 * fields back in with those same defaults. Tags the decoder does not recognise, and SDK numbers
 * outside the enum, are kept in unknownFields and written out again after the known fields.
 * hashCode is computed once and cached, and copy is the only way to derive a changed instance.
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
import okio.ByteString

/**
 * ClientInfo - details about the client
 */
public class ClientInfo(
  @field:WireField(
      tag = 1,
      adapter = "livekit.ClientInfo${'$'}SDK#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0,
  )
  public val sdk: SDK = SDK.UNKNOWN,
  @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 1,
  )
  public val version: String = "",
  @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 2,
  )
  public val protocol: Int = 0,
  @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 3,
  )
  public val os: String = "",
  @field:WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "osVersion",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 4,
  )
  public val os_version: String = "",
  @field:WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "deviceModel",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 5,
  )
  public val device_model: String = "",
  @field:WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 6,
  )
  public val browser: String = "",
  @field:WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "browserVersion",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 7,
  )
  public val browser_version: String = "",
  @field:WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 8,
  )
  public val address: String = "",
  @field:WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 9,
  )
  public val network: String = "",
  @field:WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "otherSdks",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 10,
  )
  public val other_sdks: String = "",
  /**
   * the protocol version the client is compatible with; 0 when not set
   */
  @field:WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      jsonName = "clientProtocol",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 11,
  )
  public val client_protocol: Int = 0,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ClientInfo, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws AssertionError, because this message has no builder. The HIDDEN deprecation
  // keeps Kotlin callers from reaching it, so they use copy with named arguments instead.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Two messages are equal only if their unknownFields bytes match as well as all twelve declared
  // fields. Two decodes that differ only in unrecognised tags therefore compare unequal.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ClientInfo) return false
    if (unknownFields != other.unknownFields) return false
    if (sdk != other.sdk) return false
    if (version != other.version) return false
    if (protocol != other.protocol) return false
    if (os != other.os) return false
    if (os_version != other.os_version) return false
    if (device_model != other.device_model) return false
    if (browser != other.browser) return false
    if (browser_version != other.browser_version) return false
    if (address != other.address) return false
    if (network != other.network) return false
    if (other_sdks != other.other_sdks) return false
    if (client_protocol != other.client_protocol) return false
    return true
  }

  // The result is cached in the base class's hashCode slot, where 0 means "not yet computed". A
  // message whose hash really works out to 0 is recomputed on every call, which costs time but
  // still gives the right answer.
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      // Starts from the unknownFields hash, then folds in each field in declaration order as
      // result * 37 + fieldHash. It must combine exactly the fields that equals compares, so that
      // equal messages give equal hashes.
      result = unknownFields.hashCode()
      result = result * 37 + sdk.hashCode()
      result = result * 37 + version.hashCode()
      result = result * 37 + protocol.hashCode()
      result = result * 37 + os.hashCode()
      result = result * 37 + os_version.hashCode()
      result = result * 37 + device_model.hashCode()
      result = result * 37 + browser.hashCode()
      result = result * 37 + browser_version.hashCode()
      result = result * 37 + address.hashCode()
      result = result * 37 + network.hashCode()
      result = result * 37 + other_sdks.hashCode()
      result = result * 37 + client_protocol.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Every field is listed, even when it holds its default, in the form name=value. The string
    // fields are passed through sanitize before they are added.
    val result = mutableListOf<String>()
    result += """sdk=$sdk"""
    result += """version=${sanitize(version)}"""
    result += """protocol=$protocol"""
    result += """os=${sanitize(os)}"""
    result += """os_version=${sanitize(os_version)}"""
    result += """device_model=${sanitize(device_model)}"""
    result += """browser=${sanitize(browser)}"""
    result += """browser_version=${sanitize(browser_version)}"""
    result += """address=${sanitize(address)}"""
    result += """network=${sanitize(network)}"""
    result += """other_sdks=${sanitize(other_sdks)}"""
    result += """client_protocol=$client_protocol"""
    return result.joinToString(prefix = "ClientInfo{", separator = ", ", postfix = "}")
  }

  // Each parameter defaults to the current value, so a call that names only the fields to change,
  // such as copy(os = "x"), keeps everything else, unknownFields included.
  public fun copy(
    sdk: SDK = this.sdk,
    version: String = this.version,
    protocol: Int = this.protocol,
    os: String = this.os,
    os_version: String = this.os_version,
    device_model: String = this.device_model,
    browser: String = this.browser,
    browser_version: String = this.browser_version,
    address: String = this.address,
    network: String = this.network,
    other_sdks: String = this.other_sdks,
    client_protocol: Int = this.client_protocol,
    unknownFields: ByteString = this.unknownFields,
  ): ClientInfo = ClientInfo(sdk, version, protocol, os, os_version, device_model, browser,
      browser_version, address, network, other_sdks, client_protocol, unknownFields)

  // Each constant's value is the number written on the wire for tag 1. The Kotlin names and
  // ordinals play no part in encoding.
  public enum class SDK(
    override val `value`: Int,
  ) : WireEnum {
    // UNKNOWN (0) is the proto3 identity. It is never encoded, and it is what sdk holds when tag 1
    // is absent.
    UNKNOWN(0),
    JS(1),
    SWIFT(2),
    ANDROID(3),
    FLUTTER(4),
    GO(5),
    UNITY(6),
    REACT_NATIVE(7),
    RUST(8),
    PYTHON(9),
    CPP(10),
    UNITY_WEB(11),
    NODE(12),
    UNREAL(13),
    ESP32(14),
    ;

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<SDK> = object : EnumAdapter<SDK>(
        type = SDK::class,
        syntax = Syntax.PROTO_3,
        identity = UNKNOWN
      ) {
        override fun fromValue(`value`: Int): SDK? = SDK.fromValue(value)
      }

      /**
       * Maps the numbers 0 through 14 to their constants and returns null for anything else. For
       * example, fromValue(15) returns null.
       */
      @JvmStatic
      public fun fromValue(`value`: Int): SDK? = when (value) {
        0 -> UNKNOWN
        1 -> JS
        2 -> SWIFT
        3 -> ANDROID
        4 -> FLUTTER
        5 -> GO
        6 -> UNITY
        7 -> REACT_NATIVE
        8 -> RUST
        9 -> PYTHON
        10 -> CPP
        11 -> UNITY_WEB
        12 -> NODE
        13 -> UNREAL
        14 -> ESP32
        else -> null
      }
    }
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    /**
     * A single shared adapter for the message. It is length-delimited as a nested field, carries
     * the type URL and proto3 syntax, and names livekit_models.proto as its source.
     */
    @JvmField
    public val ADAPTER: ProtoAdapter<ClientInfo> = object :
        ProtoAdapter<ClientInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      ClientInfo::class, 
      "type.googleapis.com/livekit.ClientInfo", 
      Syntax.PROTO_3, 
      null, 
      "livekit_models.proto"
    ) {
      // Must skip exactly the same default-valued fields that encode skips, or a length prefix
      // computed from it would not match the bytes written. For example, with only protocol = 5
      // set and no unknown fields, the size is 2: one byte for the key of tag 3 and one byte for
      // the varint 5.
      override fun encodedSize(`value`: ClientInfo): Int {
        var size = value.unknownFields.size
        // The enum is compared against UNKNOWN rather than 0, since the identity is a constant,
        // not an int.
        if (value.sdk != ClientInfo.SDK.UNKNOWN) size += ClientInfo.SDK.ADAPTER.encodedSizeWithTag(1,
            value.sdk)
        if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
        if (value.protocol != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.protocol)
        if (value.os != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.os)
        if (value.os_version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5,
            value.os_version)
        if (value.device_model != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6,
            value.device_model)
        if (value.browser != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.browser)
        if (value.browser_version != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(8, value.browser_version)
        if (value.address != "") size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.address)
        if (value.network != "") size += ProtoAdapter.STRING.encodedSizeWithTag(10, value.network)
        if (value.other_sdks != "") size += ProtoAdapter.STRING.encodedSizeWithTag(11,
            value.other_sdks)
        if (value.client_protocol != 0) size +=
            ProtoAdapter.INT32.encodedSizeWithTag(12, value.client_protocol)
        return size
      }

      // Writes the non-default fields in ascending tag order, 1 through 12. Each string is written
      // as a length-delimited field and each int as a varint.
      override fun encode(writer: ProtoWriter, `value`: ClientInfo) {
        if (value.sdk != ClientInfo.SDK.UNKNOWN) ClientInfo.SDK.ADAPTER.encodeWithTag(writer, 1,
            value.sdk)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
        if (value.protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.protocol)
        if (value.os != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.os)
        if (value.os_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.os_version)
        if (value.device_model != "") ProtoAdapter.STRING.encodeWithTag(writer, 6,
            value.device_model)
        if (value.browser != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.browser)
        if (value.browser_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 8,
            value.browser_version)
        if (value.address != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.address)
        if (value.network != "") ProtoAdapter.STRING.encodeWithTag(writer, 10, value.network)
        if (value.other_sdks != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.other_sdks)
        if (value.client_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 12,
            value.client_protocol)
        // Any preserved unknown fields come after the known ones, so they survive a decode
        // followed by an encode.
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end toward the front. The steps therefore run
      // in the opposite order to the forward encode: unknownFields first, then tag 12 down to tag
      // 1. The finished bytes come out in the same order as the forward writer's.
      override fun encode(writer: ReverseProtoWriter, `value`: ClientInfo) {
        writer.writeBytes(value.unknownFields)
        if (value.client_protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 12,
            value.client_protocol)
        if (value.other_sdks != "") ProtoAdapter.STRING.encodeWithTag(writer, 11, value.other_sdks)
        if (value.network != "") ProtoAdapter.STRING.encodeWithTag(writer, 10, value.network)
        if (value.address != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.address)
        if (value.browser_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 8,
            value.browser_version)
        if (value.browser != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.browser)
        if (value.device_model != "") ProtoAdapter.STRING.encodeWithTag(writer, 6,
            value.device_model)
        if (value.os_version != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.os_version)
        if (value.os != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.os)
        if (value.protocol != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.protocol)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
        if (value.sdk != ClientInfo.SDK.UNKNOWN) ClientInfo.SDK.ADAPTER.encodeWithTag(writer, 1,
            value.sdk)
      }

      // Each local starts at its proto3 default, so any tag missing from the input leaves that
      // default in place. If a tag appears more than once, the later assignment overwrites the
      // earlier one and the last value wins.
      override fun decode(reader: ProtoReader): ClientInfo {
        var sdk: ClientInfo.SDK = ClientInfo.SDK.UNKNOWN
        var version: String = ""
        var protocol: Int = 0
        var os: String = ""
        var os_version: String = ""
        var device_model: String = ""
        var browser: String = ""
        var browser_version: String = ""
        var address: String = ""
        var network: String = ""
        var other_sdks: String = ""
        var client_protocol: Int = 0
        // forEachTag loops over every field in the input and returns the bytes gathered through
        // readUnknownField and addUnknownField. Any tag other than 1 through 12 goes down the else
        // branch and is kept, not dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // An SDK number outside 0 to 14, such as 20, makes the enum adapter throw. The number
            // is then saved as a varint unknown field under tag 1, and sdk keeps whatever value it
            // held before, UNKNOWN if tag 1 was not seen earlier.
            1 -> try {
              sdk = ClientInfo.SDK.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            2 -> version = ProtoAdapter.STRING.decode(reader)
            3 -> protocol = ProtoAdapter.INT32.decode(reader)
            4 -> os = ProtoAdapter.STRING.decode(reader)
            5 -> os_version = ProtoAdapter.STRING.decode(reader)
            6 -> device_model = ProtoAdapter.STRING.decode(reader)
            7 -> browser = ProtoAdapter.STRING.decode(reader)
            8 -> browser_version = ProtoAdapter.STRING.decode(reader)
            9 -> address = ProtoAdapter.STRING.decode(reader)
            10 -> network = ProtoAdapter.STRING.decode(reader)
            11 -> other_sdks = ProtoAdapter.STRING.decode(reader)
            12 -> client_protocol = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Builds the message through its constructor with the collected values. The unknown bytes
        // are passed in so that equals, hashCode and encode all see them.
        return ClientInfo(
          sdk = sdk,
          version = version,
          protocol = protocol,
          os = os,
          os_version = os_version,
          device_model = device_model,
          browser = browser,
          browser_version = browser_version,
          address = address,
          network = network,
          other_sdks = other_sdks,
          client_protocol = client_protocol,
          unknownFields = unknownFields
        )
      }

      // Clears only unknownFields and keeps every declared field, address included, exactly as it
      // was.
      override fun redact(`value`: ClientInfo): ClientInfo = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
