/*
 * Requests a conversation's group sender key for one epoch, sending this user and device plus a
 * preferred distribution id.
 */
package im.hermes.client

import im.hermes.client.model.GroupSenderKeyResponse

suspend fun AppState.E2EEAuthContext.requestGroupSenderKey(
    convId: Long,
    epoch: Long,
    preferredDistributionId: String
): Result<GroupSenderKeyResponse> =
    api.getGroupSenderKey(convId, userId, deviceId, epoch, preferredDistributionId, accessToken)
