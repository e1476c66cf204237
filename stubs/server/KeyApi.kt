// Stand-in for the app's backend: E2EE key bundles and one-time keys, key and message backups (PIN attempts), group sender keys.
package stubserver

import im.hermes.client.model.*
import io.ktor.server.routing.*
import kotlinx.serialization.json.*
import java.security.MessageDigest

private fun DeviceRec.hasKeys() = !revoked && identity != null && spk != null

/** Takes one unused one-time key of [d]; tells the device when fewer than 10 are left. */
private fun StubServer.popKey(d: DeviceRec): E2EEOneTimeKey? {
    val k = d.otks.keys.firstOrNull()?.let { d.otks.remove(it) } ?: return null
    if (d.otks.size < 10) push(listOf(d.userId), "keys_low", only = d.id) { _, _ -> obj("one_time_key_count" to d.otks.size) }
    return k
}

private fun StubServer.backupView(u: UserRec): JsonObject {
    val stored = u.msgBackup ?: fail(404, "no message backup")
    val locked = u.pinLeft <= 0
    var b = J.decodeFromJsonElement<MessageBackup>(stored).copy(userId = u.id.toString(), version = u.msgBackupVersion, pinLocked = locked)
    if (locked) b = b.copy(pinWrap = "", pinNonce = "", pinSalt = "")
    return JsonObject(stored + b.js().jsonObject)
}

private fun StubServer.recipients(c: ConvRec, did: Long) =
    c.members.keys.flatMap { u -> devices.values.filter { it.userId == u && it.hasKeys() && it.id != did } }

internal fun StubServer.keyApi(r: Route) = with(r) {
    POST("/keys/upload") {
        val b = body<UploadKeysRequest>(); val d = devices[did]!!
        val changed = d.identity?.publicKey != b.identityKey.publicKey
        if (changed) d.otks.clear()
        d.identity = b.identityKey; d.spk = b.signedPreKey
        b.oneTimeKeys.forEach { d.otks.putIfAbsent(it.keyId, it) }
        if (b.userStaticKey.isNotEmpty()) users[uid]!!.staticKey = b.userStaticKey
        if (changed) convs.values.filter { it.type == 2 && uid in it.members }.forEach { rotate(it, "device_changed") }
        obj("ok" to true, "one_time_key_count" to d.otks.size)
    }
    GET("/keys/count") { KeyCountResponse(devices[did]!!.otks.size).js() }
    GET("/keys/backup") { (users[uid]!!.keyBackup ?: fail(404, "no key backup")).js() }
    PUT("/keys/backup") {
        val b = body<KeyBackupUploadRequest>(); val u = users[uid]!!
        KeyBackup(uid.toString(), (u.keyBackup?.version ?: 0) + 1, b.ciphertext, b.nonce, b.salt, b.kdf, b.kdfIter).also { u.keyBackup = it }.js()
    }
    GET("/keys/{userId}/devices") {
        user(id("userId"))
        DeviceKeyBundlesResponse(devices.values.filter { it.userId == id("userId") && it.hasKeys() }
            .map { DeviceKeyBundle(it.id.toString(), it.identity, it.spk, popKey(it)) }).js()
    }
    GET("/keys/{userId}") {
        val d = devices.values.firstOrNull { it.userId == user(id("userId")).id && it.hasKeys() } ?: fail(404, "no keys")
        KeyBundle(d.identity, d.spk, popKey(d)).js()
    }
    GET("/keys/{userId}/static") {
        val u = user(id("userId"))
        UserPublicKeyResponse(u.id.toString(), u.staticKey.ifEmpty { fail(404, "no static key") }).js()
    }

    GET("/backup/messages") { backupView(users[uid]!!) }
    PUT("/backup/messages") {
        body<MessageBackupUploadRequest>()
        val u = users[uid]!!
        u.msgBackup = o; u.msgBackupVersion++; u.pinLeft = 5
        backupView(u)
    }
    POST("/backup/messages/pin-attempt") {
        val u = users[uid]!!
        if (u.msgBackup == null) fail(404, "no message backup")
        val ok = (o["success"] ?: o["enabled"])?.jsonPrimitive?.booleanOrNull ?: fail(400, "success required")
        if (u.pinLeft > 0) u.pinLeft = if (ok) 5 else u.pinLeft - 1
        PinResultResponse(u.pinLeft, u.pinLeft <= 0).js()
    }

    GET("/conversations/{id}/group-keys/recipients") {
        val c = conv(id(), uid)
        val devs = recipients(c, did)
        val version = MessageDigest.getInstance("SHA-256").digest((devs.map { "${it.userId}:${it.id}" } + "$uid:$did").sorted()
            .joinToString(",").toByteArray()).take(8).joinToString("") { "%02x".format(it) }
        GroupRecipientsResponse(GroupKeyState(c.id.toString(), c.groupId.toString(), c.keyEpoch, version, c.keyUploads[did] != c.keyEpoch, c.rotation),
            devs.map { GroupKeyRecipient(it.userId, it.id, it.identity, it.spk) }).js()
    }
    POST("/conversations/{id}/group-keys") {
        val c = conv(id(), uid); val b = o
        val epoch = b["key_epoch"]?.jsonPrimitive?.longOrNull ?: fail(400, "key_epoch required")
        if (epoch != c.keyEpoch) fail(409, "key epoch is ${c.keyEpoch}")
        val dist = b["distribution_id"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: fail(400, "distribution_id required")
        val version = b["key_version"]?.jsonPrimitive?.content ?: ""
        val envs = J.decodeFromJsonElement<List<GroupSenderKeyEnvelopeInput>>(b["envelopes"] ?: JsonArray(emptyList()))
        for (e in envs) {
            if (e.recipientUserId !in c.members) fail(400, "recipient ${e.recipientUserId} is not a member")
            c.senderKeys.removeIf { it.senderDeviceId == did && it.recipientDeviceId == e.recipientDeviceId && it.keyEpoch == epoch && it.distributionId == dist }
            c.senderKeys += GroupSenderKeyEnvelope(c.id, epoch, version, dist, uid, did, e.recipientUserId, e.recipientDeviceId,
                e.recipientKeyId, e.ciphertext, e.ratchetHeader)
            push(listOf(e.recipientUserId), "group_sender_key", only = e.recipientDeviceId) { _, _ ->
                obj("conversation_id" to c.id.toString(), "sender_user_id" to uid, "sender_device_id" to did, "key_epoch" to epoch, "distribution_id" to dist)
            }
        }
        c.keyUploads[did] = epoch
        null
    }
    GET("/conversations/{id}/group-keys") {
        val c = conv(id(), uid)
        if ((q("recipient_user_id")?.toLongOrNull() ?: uid) != uid || (q("recipient_device_id")?.toLongOrNull() ?: did) != did)
            fail(403, "sender keys can only be fetched by their recipient")
        val epoch = q("key_epoch")?.toLongOrNull()?.takeIf { it > 0 }
        val mine = c.senderKeys.filter { it.recipientUserId == uid && it.recipientDeviceId == did && (epoch == null || it.keyEpoch == epoch) }
        val dist = q("distribution_id")?.takeIf { it.isNotBlank() }
        GroupSenderKeyResponse(mine.filter { it.distributionId == dist }.ifEmpty { mine }).js()
    }
}
