/*
 * The states of the call engine; only Failed carries data, a reason string.
 */
package im.hermes.client.call

sealed interface CallEngineState {
    data object Idle : CallEngineState
    data object Connecting : CallEngineState
    data object Connected : CallEngineState
    data class Failed(val reason: String) : CallEngineState
}
