/*
 * Reports to the context's API that the message backup PIN is off, authenticating with the access
 * token.
 */
package im.hermes.client

import im.hermes.client.model.PinResultResponse

internal suspend fun reportMessageBackupPinOff(context: AppState.E2EEAuthContext): Result<PinResultResponse> =
    context.api.reportMessageBackupPin(enabled = false, accessToken = context.accessToken)
