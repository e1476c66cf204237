package im.hermes.client

/**
 * Persisted authenticated session.
 *
 * @param baseUrl the server this session belongs to
 * @param accessToken token used on authenticated requests
 * @param refreshToken token used to obtain a new access token
 * @param userId server-assigned user id
 * @param deviceId server-assigned device id
 */
data class SavedSession(
    val baseUrl: String,
    val accessToken: String,
    val refreshToken: String,
    val userId: Long = 0L,
    val deviceId: Long = 0L,
)
