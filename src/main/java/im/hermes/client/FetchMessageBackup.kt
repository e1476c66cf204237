package im.hermes.client

import im.hermes.client.model.MessageBackup

/**
 * Fetches the current [MessageBackup] from the server.
 */
suspend fun AppState.E2EEAuthContext.fetchMessageBackup(): Result<MessageBackup> =
    api.getMessageBackup(false, accessToken)
