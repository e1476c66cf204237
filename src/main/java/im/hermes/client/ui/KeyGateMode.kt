package im.hermes.client.ui

/**
 * Private, so only code in this file switches on these states.
 */
private enum class KeyGateMode {
    Choose,
    Restore,
    ResetWarn,
    ShowCode,
}
