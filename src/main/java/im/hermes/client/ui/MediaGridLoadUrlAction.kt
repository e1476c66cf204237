package im.hermes.client.ui

import androidx.compose.runtime.MutableState

import im.hermes.client.AppState

private class MediaGridLoadUrlAction(
  private val appState: AppState,
  private val key: String,
  private val urlDelegate: MutableState<String?>,
) {
  suspend operator fun invoke() {
    // Only success writes the state. On failure it keeps its previous value.
    appState.api.getPresignedURL(key).onSuccess { url -> urlDelegate.value = url.url }
  }
}
