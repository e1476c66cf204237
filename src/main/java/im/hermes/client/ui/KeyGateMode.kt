package im.hermes.client.ui

/**
 * The steps of KeyRestoreRequiredDialog, which switches on them from its own file.
 */
internal enum class KeyGateMode {
    Choose,
    Restore,
    ResetWarn,
    ShowCode,
}
