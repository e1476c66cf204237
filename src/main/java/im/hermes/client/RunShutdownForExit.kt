/*
 * Delegates straight to the state's shutdownForExit, suspending until it returns.
 */
package im.hermes.client

internal suspend fun runShutdownForExit(state: AppState) {
    state.shutdownForExit()
}
