package im.hermes.client

import im.hermes.client.model.MessageBackup

/**
 * Fetches the current [MessageBackup] from the server.
 */
suspend fun AppState.E2EEAuthContext.fetchMessageBackup(): Result<MessageBackup> =
    api.getMessageBackup(false, accessToken)

// The first argument is the inverse of the recovery flag.
internal suspend fun fetchMessageBackup(context: AppState.E2EEAuthContext, useRecovery: Boolean): Result<MessageBackup> =
    context.api.getMessageBackup(!useRecovery, context.accessToken)
