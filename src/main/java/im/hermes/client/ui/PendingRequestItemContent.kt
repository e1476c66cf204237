/*
 * Builds the row for the pending join request at list index i. It looks up the requester's profile
 * by user id and binds approve and reject actions to that request. Both actions get the same
 * request, so the two buttons of a row always act on one entry.
 */
package im.hermes.client.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import im.hermes.client.model.GroupJoinRequest
import im.hermes.client.model.UserProfile

import io.ktor.client.HttpClient

class PendingRequestItemContent(
    private val items: List<GroupJoinRequest>,
    private val requestProfiles: Map<Long, UserProfile>,
    private val httpClient: HttpClient,
    private val onApproveRequest: (Long) -> Unit,
    private val onRejectRequest: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val request = items[i]
        // Null when the map has no profile for this requester; the row is still built and gets the
        // null.
        val profile = requestProfiles[request.userId]
        // Kept until the approve callback or the request changes, so recomposition does not build
        // a new action each time.
        val onApprove = remember(onApproveRequest, request) {
            ApproveRequestAction(
                onApproveRequest = onApproveRequest,
                req = request,
            )
        }
        // Keyed the same way as the approve action, on its own callback and the same request.
        val onReject = remember(onRejectRequest, request) {
            RejectRequestAction(
                onRejectRequest = onRejectRequest,
                req = request,
            )
        }
        PendingJoinRequestItem(
            request,
            profile,
            httpClient,
            onApprove,
            onReject,
        )
    }
}
