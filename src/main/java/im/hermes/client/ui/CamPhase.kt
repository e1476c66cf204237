package im.hermes.client.ui

// Phases of the camera capture UI.
internal enum class CamPhase { CAPTURE, PREVIEW }
