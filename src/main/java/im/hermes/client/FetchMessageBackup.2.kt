package im.hermes.client

import im.hermes.client.model.MessageBackup

// The first argument is the inverse of the recovery flag.
private suspend fun fetchMessageBackup(context: AppState.E2EEAuthContext, useRecovery: Boolean): Result<MessageBackup> =
    context.api.getMessageBackup(!useRecovery, context.accessToken)
