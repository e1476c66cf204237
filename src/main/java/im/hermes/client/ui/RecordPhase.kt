/*
 * Recording states: nothing started, capture in progress, or previewing a finished take.
 */
package im.hermes.client.ui

internal enum class RecordPhase { IDLE, RECORDING, PREVIEW }
