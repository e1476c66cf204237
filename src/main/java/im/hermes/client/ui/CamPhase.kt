package im.hermes.client.ui

// Phases of the camera capture UI.
private enum class CamPhase { CAPTURE, PREVIEW }
