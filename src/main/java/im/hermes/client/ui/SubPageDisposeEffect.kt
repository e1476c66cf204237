package im.hermes.client.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Cleanup of the sub-page effect: when the effect is disposed, the sub-page
 * is reported as closed.
 */
class SubPageDisposeEffect(
    private val onSubPageOpenChange: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs on each disposal, so leaving composition always reports the sub-page closed.
        onSubPageOpenChange(false)
    }
}
