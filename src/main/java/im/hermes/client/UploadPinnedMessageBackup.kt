/*
 * Rebuilds an upload request from an existing backup, keeping its ciphertext and recovery wrap
 * while swapping in a new PIN wrap, then uploads it.
 */
package im.hermes.client

import im.hermes.client.crypto.MessageBackupCrypto
import im.hermes.client.model.MessageBackup
import im.hermes.client.model.MessageBackupUploadRequest

/**
 * Re-uploads [backup] with its password wrap replaced by [pw] and the given recovery KDF settings.
 */
suspend fun AppState.E2EEAuthContext.uploadPinnedMessageBackup(
    backup: MessageBackup,
    pw: MessageBackupCrypto.Wrapped,
    recKdf: String,
    recIter: Int,
): Result<Unit> {
    // Only the pin fields come from pw; kdf and kdfIter take the recovery settings passed in, not
    // values from backup.
    val uploadNeededPayload = MessageBackupUploadRequest(
        ciphertext = backup.ciphertext,
        nonce = backup.nonce,
        rcWrap = backup.rcWrap,
        rcNonce = backup.rcNonce,
        rcSalt = backup.rcSalt,
        pinWrap = pw.ciphertext,
        pinNonce = pw.nonce,
        pinSalt = pw.salt,
        kdf =  recKdf,
        kdfIter =  recIter,
    )
    return api.uploadMessageBackup(request = uploadNeededPayload, accessToken = accessToken)
}
