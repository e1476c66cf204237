/*
 * Immutable value holding a user's id, display name and avatar URL; equality compares all three.
 */
package im.hermes.client.ui

internal data class MentionCandidate(
    val userId: Long,
    val displayName: String,
    val avatarUrl: String,
)
