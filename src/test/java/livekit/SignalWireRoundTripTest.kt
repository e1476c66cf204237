/*
 * Checks that Wire-generated LiveKit signal and data messages are equal to themselves after encode
 * then decode, covering nested messages, enums, repeated fields and bytes. One offer is built from
 * raw bytes so that it carries unknown fields.
 */
package livekit

import com.squareup.wire.ProtoAdapter
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class SignalWireRoundTripTest {
    /**
     * Wire messages compare by value, including unknownFields, so any dropped or changed field
     * fails the assert.
     */
    private fun <M : Any> assertRoundTrip(adapter: ProtoAdapter<M>, message: M) =
        assertEquals(message, adapter.decode(adapter.encode(message)))

    @Test
    fun signalAndDataMessagesSurviveEncodeDecode() {
        // An SDP offer sent as tag 2 (a string) is kept in the offer's unknown fields.
        val sdp = byteArrayOf(0x12, 3) + "v=0".toByteArray()
        val offer = SessionDescription.ADAPTER.decode(sdp)
        assertEquals(sdp.toByteString(), offer.unknownFields)
        // The round trip holds only if the offer's unknown bytes are written out again on encode.
        assertRoundTrip(SignalRequest.ADAPTER, SignalRequest(offer = offer))
        assertRoundTrip(SignalRequest.ADAPTER, SignalRequest(add_track = AddTrackRequest(
            cid = "c1", name = "mic", muted = true, source = TrackSource.UNKNOWN,
            backup_codec_policy = BackupCodecPolicy.PREFER_REGRESSION, stream = "s")))
        assertRoundTrip(SignalRequest.ADAPTER, SignalRequest(trickle = TrickleRequest(
            candidateInit = "candidate:1 udp", target = SignalTarget.PUBLISHER, final_ = true)))
        assertRoundTrip(SignalResponse.ADAPTER, SignalResponse(join = JoinResponse(
            server_version = "1.9", ice_servers = listOf(ICEServer(), ICEServer()), ping_interval = 5)))
        assertRoundTrip(SignalResponse.ADAPTER, SignalResponse(leave = LeaveRequest(
            can_reconnect = true, reason = DisconnectReason.UNKNOWN_REASON)))
        assertRoundTrip(SignalResponse.ADAPTER, SignalResponse(room_update = RoomUpdate()))
        assertRoundTrip(DataPacket.ADAPTER, DataPacket(participant_identity = "alice",
            destination_identities = listOf("bob"),
            user = UserPacket(payload = "hi".encodeUtf8(), topic = "chat")))
        // Pairs an empty rpc_ack with a sequence number.
        assertRoundTrip(DataPacket.ADAPTER, DataPacket(rpc_ack = RpcAck(), sequence = 3))
    }
}
