/*
 * Plain integer codes from 0 to 3 for the states of a join request.
 */
package im.hermes.client.model

object JoinRequestStatus {
    const val PENDING = 0
    const val APPROVED = 1
    const val REJECTED = 2
    const val CANCELED = 3
}
