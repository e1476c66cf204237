/*
 * Reports to the context's API that the message backup PIN is on, using the access token.
 */
package im.hermes.client

import im.hermes.client.model.PinResultResponse

internal suspend fun reportMessageBackupPinOn(context: AppState.E2EEAuthContext): Result<PinResultResponse> =
    context.api.reportMessageBackupPin(enabled = true, accessToken = context.accessToken)
