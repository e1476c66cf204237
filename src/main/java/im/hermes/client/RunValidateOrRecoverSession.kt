/*
 * Delegates straight to the state's validateOrRecoverSession, suspending until it returns.
 */
package im.hermes.client

internal suspend fun runValidateOrRecoverSession(state: AppState) {
    state.validateOrRecoverSession()
}
