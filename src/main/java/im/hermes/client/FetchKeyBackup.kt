/*
 * Fetches the key backup from the API using the context's access token.
 */
package im.hermes.client

import im.hermes.client.model.KeyBackup

suspend fun AppState.E2EEAuthContext.fetchKeyBackup(): Result<KeyBackup> =
    api.getKeyBackup(accessToken)
