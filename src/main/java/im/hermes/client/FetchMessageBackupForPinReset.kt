package im.hermes.client

import im.hermes.client.model.MessageBackup

/**
 * Fetches the current [MessageBackup] while resetting the backup PIN.
 */
suspend fun AppState.E2EEAuthContext.fetchMessageBackupForPinReset(): Result<MessageBackup> =
    api.getMessageBackup(false, accessToken)
